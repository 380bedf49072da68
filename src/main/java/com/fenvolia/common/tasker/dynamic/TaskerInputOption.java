/*
 * Holds one selectable choice: an id, a display name and whether it is selected by default. The
 * int constructor resolves the name from a string resource through CommonKt.getStringRes.
 */
package com.fenvolia.common.tasker.dynamic;

import com.fenvolia.common.CommonKt;

public class TaskerInputOption {
    private String id;
    private String name;
    private boolean selectedByDefault;

    public TaskerInputOption(String id, String name, boolean selectedByDefault) {
        this.id = id;
        this.name = name;
        this.selectedByDefault = selectedByDefault;
    }

    public TaskerInputOption(String id, int name, boolean selectedByDefault) {
        this(id, CommonKt.getStringRes(name), selectedByDefault);
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getSelectedByDefault() {
        return this.selectedByDefault;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSelectedByDefault(boolean selectedByDefault) {
        this.selectedByDefault = selectedByDefault;
    }

    /**
     * Gives the id only for options selected by default and null otherwise, so callers can gather
     * the default ids.
     */
    public final String toDefaultValueString() {
        return this.selectedByDefault ? this.id : null;
    }
}
