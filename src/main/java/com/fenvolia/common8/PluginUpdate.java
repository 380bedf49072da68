/*
 * Abstract base for a timestamped plugin update that carries a value of type T. The constructor
 * stores the context and value and records the creation time. It may then log a line built from
 * getUpdateTypeName and getUpdateString and request a query through the config class. It calls
 * init last. These overridable calls run inside the superclass constructor, before subclass fields
 * are initialized. Equality and hashing depend only on the message id returned by the query
 * request.
 */
package com.fenvolia.common8;

import android.content.Context;

import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import java.util.Date;
import java.util.HashMap;

public abstract class PluginUpdate<T> {

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected Context context;

    protected PluginUpdate(Context context, T updateParam, boolean insertLog) {
        this(context, updateParam, insertLog, true);
    }

    /**
     * The query is skipped when getActivityConfigClass returns null; otherwise messageId and the
     * last-queried time are set.
     */
    protected PluginUpdate(Context context, T updateParam, boolean insertLog, boolean requestQuery) {
        this.context = context;
        update = updateParam;
        time = new Date().getTime();
        if (insertLog)
            insertLog(String.format("New %s: %s;", getUpdateTypeName(), getUpdateString(update)));
        if (requestQuery && getActivityConfigClass() != null) {
            requestQuerySetOk(context);
        }
        init();
    }

    protected abstract Class<?> getActivityConfigClass();

    protected void requestQuerySetOk(Context context) {
        messageId = IntentTaskerActionPlugin.RequestQuerySetOk(context, getActivityConfigClass());
        setLastQueriedNow();
    }

    public void setLastQueriedNow() {
        setLastQueriedTime(new Date().getTime());
    }

    protected String getUpdateString(T update) {
        return update == null ? "" : update.toString();
    }

    @Override
    public String toString() {
        return update != null ? update.toString() : super.toString();
    }

    /**
     * Substitutes getEmptyUpdate for a null value. The default returns null, so the value may stay
     * null.
     */
    public T getUpdate() {
        if (update == null)
            update = getEmptyUpdate();
        return update;
    }

    protected T getEmptyUpdate() {
        return null;
    }

    public void setUpdate(T update) {
        this.update = update;
    }

    private T update;

    protected void init() {
    }

    protected abstract void insertLog(String message);

    /**
     * Uses the value's class name, falling back to this object's class when there is no value.
     */
    protected String getUpdateTypeName() {
        T update = getUpdate();
        return (update != null ? update : this).getClass().getName();
    }

    public void addVariables(HashMap<String, String> variables, String prefix) {
        if (getUpdate() != null)
            variables.putAll(IntentTaskerPlugin.getLocalVarAndValues(context, prefix, getUpdate()));
    }

    public void addVariables(HashMap<String, String> variables, String prefix, Object object) {
        if (object != null) {
            variables.putAll(IntentTaskerPlugin.getLocalVarAndValues(context, prefix, object));
        }
    }

    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Compares the milliseconds elapsed since creation or setTime with milis; created 500 ms ago
     * with milis 1000 gives true.
     */
    public boolean wasLessThanMilissecondsAgo(long milis) {
        long time = getTime();
        return new Date().getTime() - time < milis;
    }

    private int messageId;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    /**
     * Updates with the same message id are equal whatever their values, and updates never queried
     * all share id 0.
     */
    @Override
    public boolean equals(Object another) {
        return ((PluginUpdate) another).getMessageId() == getMessageId();
    }

    @Override
    public int hashCode() {
        return getMessageId();
    }

    private long lastQueriedTime;

    public long getLastQueriedTime() {
        return lastQueriedTime;
    }

    public void setLastQueriedTime(long lastQueriedTime) {
        this.lastQueriedTime = lastQueriedTime;
    }
}
