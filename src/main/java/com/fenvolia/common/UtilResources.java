/*
 * Holds a resource's name, type and id; ResourceValues is a plain list of them.
 */
package com.fenvolia.common;

import java.util.ArrayList;

public class UtilResources {
    @SuppressWarnings("serial")
    public static class ResourceValues extends ArrayList<ResourceValue> {
    }
    public static class ResourceValue {
        private String name;
        private int resId;
        private String defType;

        /**
         * Returns the name, so a null name gives null here.
         */
        public String toString() {
            return getName();
        }

        public ResourceValue(String defType, int resId, String name) {
            this.defType = defType;
            this.name = name;
            this.resId = resId;
        }

        public String getName() {
            return name;
        }

        public int getResId() {
            return resId;
        }

        public String getDefType() {
            return defType;
        }

        public int refreshResId() {
            // Looks the id up again by name and type in the app's package and stores it;
            // getIdentifier returns 0 when no match exists, and that 0 is stored too.
            return resId = App.getInstance().getResources().getIdentifier(getName(), getDefType(), App.getInstance().getPackageName());
        }
    }
}
