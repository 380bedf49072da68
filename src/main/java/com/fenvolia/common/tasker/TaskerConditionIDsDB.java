/*
 * Keeps a SQLite table of the last message for each Tasker condition, where a row is identified by
 * an id together with the name of a config activity. A single helper instance is shared through
 * getHelper. setLastMessage does an upsert by first looking up the pair and then inserting or
 * updating. getLastMessage reads at most one row for a pair, setLastMessagesForAll overwrites the
 * message of every row for one config activity, and clear deletes all rows.
 */
package com.fenvolia.common.tasker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskerConditionIDsDB extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "targetsTasker";
    /**
     * Any version change runs onUpgrade, which drops and recreates the table, so every stored
     * message is lost.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String CONFIG_ACTIVITY = "configactivity";
    private static final String DICTIONARY_TABLE_NAME = "targetsTasker";
    /**
     * The columns are in the order id, lastmessage, configactivity. getLastMessage reads them by
     * index 0 to 2 from a query that selects all columns, so it depends on this order. The table
     * has no key, and only setLastMessage's lookup keeps each pair to one row.
     */
    private static final String DICTIONARY_TABLE_CREATE =
                "CREATE TABLE " + DICTIONARY_TABLE_NAME + " (" +
                TaskerConditionIDsDB.ID + " TEXT,  " + 
                TaskerConditionIDsDB.LAST_MESSAGE + " TEXT,  " + 
                CONFIG_ACTIVITY + " TEXT);";
    private Context context;
    
    private static final String ID = "id";
    private static final String LAST_MESSAGE = "lastmessage";
    
    private static TaskerConditionIDsDB instance;

	/**
	 * Synchronized so that concurrent first calls share one instance. The context from the first
	 * call is the one kept for the life of the process.
	 */
	public synchronized static TaskerConditionIDsDB getHelper(Context context){
		if (instance==null)
			instance=new TaskerConditionIDsDB(context);
		return instance;
	}
	
    private TaskerConditionIDsDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);  

        this.context=context;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(DICTIONARY_TABLE_CREATE);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE " + DICTIONARY_TABLE_NAME);
        onCreate(db);
    }    
    
    public void clear(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.delete(DICTIONARY_TABLE_NAME, null, null);
    }

	/**
	 * Uses the fully qualified class name as the config activity key, so rows written with a plain
	 * string only match if that string is the same name.
	 */
	public void setLastMessagesForAll(String lastMessage, Class<?> clazz) {
		setLastMessagesForAll(lastMessage, clazz.getName());
	}
	
	/**
	 * Only the lastmessage column changes, and rows for other config activities are left as they
	 * are.
	 */
	public void setLastMessagesForAll(String lastMessage, String configActivity) {
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();  
			ContentValues values = new ContentValues();  
			values.put(LAST_MESSAGE, lastMessage);  
			db.update(DICTIONARY_TABLE_NAME, values, CONFIG_ACTIVITY + " = ?", new String[]{configActivity});
		}
		catch (Exception e)
		{
		}
	}

    /**
     * The lookup decides between insert and update. The id column is written only on insert,
     * because an update already matches on it.
     */
    public void setLastMessage(TaskerConditionID message){
    	TaskerConditionID lastMessage=getLastMessage(message.getId(), message.getConfigActivity());
        SQLiteDatabase db = this.getWritableDatabase();  
        ContentValues values = new ContentValues();  
        values.put(LAST_MESSAGE, message.getLastMessage());
        values.put(CONFIG_ACTIVITY, message.getConfigActivity());
    	if (lastMessage==null){
    		values.put(ID, message.getId());
    		db.insert(DICTIONARY_TABLE_NAME, null, values);
    	}
		else{
			db.update(DICTIONARY_TABLE_NAME, values, ID + " = ? AND " + CONFIG_ACTIVITY + " = ?", new String[]{message.getId(), message.getConfigActivity()});
    	}
    }
    
	public TaskerConditionID getLastMessage(String id, Class<?> clazz) {
		return getLastMessage(id, clazz.getName());
	}
	
	/**
	 * Returns null when no row matches the id and config activity, or when the query throws
	 * SQLiteException.
	 */
	public TaskerConditionID getLastMessage(String id, String configActivity) {
		TaskerConditionID message=null;
		Cursor c = null;
		try {
			message = null;		    
			SQLiteDatabase db = this.getReadableDatabase();
		    // The "1" limit means the loop below builds at most one object.
		    c = db.query(DICTIONARY_TABLE_NAME, null, ID + " = ? AND " + CONFIG_ACTIVITY + " = ?", new String[]{id, configActivity}, 
		    		null, null, null, "1");

		    c.moveToFirst();
		    while (c.isAfterLast() == false) {
		    	// The constructor arguments follow the column order: id, lastmessage,
		    	// configactivity.
		    	message=new TaskerConditionID(c.getString(0), c.getString(1), c.getString(2));
		    	c.moveToNext();
			}
			c.close();
		} catch (SQLiteException e) {
			if (c!=null)
				c.close();
		}
		finally{
			if (c!=null)
				c.close();
		}

	    return message;
	}    
}
