/*
 * Immutable holder read by adapters such as OptionsAdapter. The icon is a nullable Integer:
 * OptionsAdapter sets an image only when it is present. Name is a string resource id. Action and
 * condition are Kotlin functions, so Kotlin lambdas can be passed straight in.
 */
package com.fenvolia.common.viewmodel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One action offered for a list item: its icon and name, what it does, and when it is offered.
 */
public final class ItemOption<TItem> {
    private final Integer icon;
    private final int name;
    private final Function1<TItem, Unit> action;
    private final Function1<TItem, Boolean> condition;

    public ItemOption(Integer icon, int name, Function1<TItem, Unit> action, Function1<TItem, Boolean> condition) {
        this.icon = icon;
        this.name = name;
        this.action = action;
        this.condition = condition;
    }

    public final Integer getIcon() {
        return this.icon;
    }

    public final int getName() {
        return this.name;
    }

    public final Function1<TItem, Unit> getAction() {
        return this.action;
    }

    public final Function1<TItem, Boolean> getCondition() {
        return this.condition;
    }
}
