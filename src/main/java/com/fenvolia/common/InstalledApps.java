/*
 * A named list type for installed apps that adds nothing to ArrayList.
 */
package com.fenvolia.common;

import java.util.ArrayList;

public class InstalledApps extends ArrayList<InstalledApp> {
}
