/*
 * Opens the app's SQLite database of medicines through one shared helper. On first creation it
 * moves the medicines kept by RemediosAtuais into the remedios table, renumbering them, copying
 * their images and queuing them. init and newInstace open and close the database so that onCreate
 * runs, and then dispatchMigrados sets the queued alarms through Notificacao. Rows are converted
 * to and from Remedio by contentValuesFromRemedio and remedioFromCursor, with dates stored as text
 * in one fixed pattern. Each query and save method opens the database and closes it before
 * returning.
 */
package com.valnodor.dados.bd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import com.valnodor.basicas.Remedio;
import com.valnodor.broadcastReceivers.Notificacao;
import com.valnodor.dados.RemediosAtuais;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import list.SharedConstant;

public class Database extends SQLiteOpenHelper {
	
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "database.MeusRemedios";
    /**
     * The constructor also assigns this, so a Database built directly replaces the one that init
     * and newInstace return.
     */
    private static Database db;

    private RemedioTable remedioTable;
 
    private Context context;

    /**
     * Medicines that onCreate moved into the table. Their alarms are set once the database is
     * created, since setting one reads the medicine back through this helper.
     */
    private final List<Remedio> migrados = new ArrayList<Remedio>();
	   
    /**
     * Every call opens and closes a readable database, which makes SQLiteOpenHelper run onCreate
     * if the file does not exist yet. The queued alarms are then dispatched, and migrados is only
     * non-empty right after onCreate.
     */
    public static Database init(Context context) 
    {		
		if(db == null)
			db = new Database(context);
			
		SQLiteDatabase d = db.getReadableDatabase();
		d.close();
		db.dispatchMigrados();
		return db;
	}
		
	/**
	 * Unlike init, this opens the database and dispatches only when it creates the shared
	 * instance. If a Database was constructed directly first, db is already set and nothing is
	 * opened here.
	 */
	public static Database newInstace(Context context) 
	{		
		if(db == null)
		{
			db = new Database(context);	
			SQLiteDatabase d = db.getReadableDatabase();
			d.close();
			db.dispatchMigrados();
		}
		
		return db;
	}
	
	private void dispatchMigrados()
	{
		for (Remedio remedio : migrados)
			Notificacao.dispatchNotification(context, remedio);
		// Clearing the list stops a later init call from setting the same medicines' alarms again.
		migrados.clear();
	}

	public Database(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        db = this;
        this.context = context;
        
        this.remedioTable = new RemedioTable();
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) 
	{
		// The table must exist before the migrated rows are inserted below.
		database.execSQL(remedioTable.getCreateCommandString());

		RemediosAtuais ra = new RemediosAtuais(context);   
        ArrayList<Remedio> lista = ra.consultar();
	        
        // The cancel pass below runs only while "atualizacao" is false, and it then sets the flag,
        // so it happens at most once for these settings.
        boolean atualizacao = SharedConstant.getConfigBoolean(context, "atualizacao", false);

	    if(!atualizacao){
	        	
	        for(int i = 0 ; i < lista.size() ; i++){
	        	// A medicine with zero days has its alarms cancelled unless it is suspended. Each
	        	// cancel uses request codes ID-1 and ID with the same Notificacao intent, which
	        	// matches the PendingIntents registered under those codes.
	        	if(lista.get(i).getQtdeDias() == 0){
	        		if(!lista.get(i).isSuspender()){
	                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	       	        	Intent intent = new Intent(context,Notificacao.class);
	       	            alarmManager.cancel(PendingIntent.getBroadcast(context, lista.get(i).getID()-1, intent, PendingIntent.FLAG_CANCEL_CURRENT));
	       	         	alarmManager.cancel(PendingIntent.getBroadcast(context, lista.get(i).getID(), intent, PendingIntent.FLAG_CANCEL_CURRENT));
	        		}	 	
	         	}else{
	         		// INTERVAL_DAY is a long, so the product stays in long. For example, 30 days is
	         		// 2,592,000,000 ms, which is beyond int range.
	         		if(lista.get(i).getDataEHora().getTimeInMillis() < lista.get(i).getDataEHoraInicio().getTimeInMillis() + (lista.get(i).getQtdeDias()*AlarmManager.INTERVAL_DAY)){
	         			// Reached while dataEHora is before the start plus qtdeDias days. For
	         			// example, a start on Monday at 08:00 with 3 days gives a limit of
	         			// Thursday at 08:00, so a dataEHora on Tuesday cancels.
	         			Intent intent = new Intent(context,Notificacao.class);
	        			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);     
	        			
	        			alarmManager.cancel(PendingIntent.getBroadcast(context, lista.get(i).getID()-1, intent, PendingIntent.FLAG_CANCEL_CURRENT));
	        			alarmManager.cancel(PendingIntent.getBroadcast(context, lista.get(i).getID(), intent, PendingIntent.FLAG_CANCEL_CURRENT));		         			
	         		}    		         		
	         	}		        		        		
	         }
	        SharedConstant.updateConfig(context, "atualizacao", true);	
	    }
	        
		File directory = context.getDir("Images_app", Context.MODE_PRIVATE);
        
        // IDs restart from 1 in file order, so the second medicine read becomes 2. The alarms
        // cancelled above used the old IDs.
        int novoId = 0; //pode usar o id
        for (Remedio remedio : lista) 
        {
        	
        	novoId++;
        	
        	remedio.setID(novoId);
                                        
	        // Only medicines whose getImagem returns a bitmap get a copied file. Its name joins
	        // the name and the new ID, so a medicine X with ID 2 gives X2.jpg.
	        Bitmap bitmap = remedio.getImagem(context);
	            
	        if(bitmap != null)
	        {
	        	File myPath = new File(directory, remedio.getNome() + remedio.getID() + ".jpg");    
	            FileOutputStream fos = null;
	            try {         
	                fos = new FileOutputStream(myPath);  
	                // Use the compress method on the BitMap object to write image to the OutputStream
	                boolean sucesso = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                 	
	                System.out.println(sucesso);
	                fos.flush();
	                fos.close();
	                
	            } catch (Exception e) {
	                e.printStackTrace();
	            } finally {
	                try {
	                    if (fos != null)
	                        fos.close();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	            
	            // The stored path is the directory and the file name joined by "|" rather than by
	            // a path separator.
	            remedio.setIMAGE_PATH(directory.getAbsolutePath()+"|"+remedio.getNome() + remedio.getID() + ".jpg");
	            // The bitmap is not used after this, so its pixel memory is released here.
	            bitmap.recycle();
	        }	        
	        
	        // Read after the image is copied, so the row keeps the new image path.
	        ContentValues remedioValues = Database.contentValuesFromRemedio(remedio);
	        // The row keeps the new ID because setID ran before the values were built.
	        database.insert(RemedioTable.TABLE_NAME, null, remedioValues);
        	// Notifications are dispatched after the database is created, using the renumbered ID.
        	migrados.add(remedio);
        	
        }	
        
        File cameraImages = context.getDir("cameraImages", Context.MODE_PRIVATE);
        // File.delete removes a directory only when it is empty.
        cameraImages.delete();      
        
        // appGratis and premium become true only when the file has at least two lines and the
        // checks on its first line pass. Otherwise, including when the file is missing, appGratis
        // is set to false and premium is left as it was.
        ArrayList<String> premium_lista = ra.verificarPremium();
    	
    	if(premium_lista.size() >= 2 && premium_lista.get(0).equalsIgnoreCase("premium") && premium_lista.get(0).equalsIgnoreCase("appGratis"))
    	{
    		SharedConstant.updateConfig(context, "appGratis", true);
    		SharedConstant.updateConfig(context, "premium", true);
    	}
    	else
    		SharedConstant.updateConfig(context, "appGratis", false);

	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldDatabaseVersion, int newDatabaseVersion) 
	{
		// Both ends are included, so going from 1 to 3 calls upgradeFromVersion for 1, 2 and 3.
		for(; oldDatabaseVersion <= newDatabaseVersion; oldDatabaseVersion++)
			upgradeFromVersion(db, oldDatabaseVersion);
	}
	
	private void upgradeFromVersion(SQLiteDatabase db, int versao)
	{
		
	}
	
	private static ContentValues contentValuesFromRemedio(Remedio remedio)
	{
		// fromString parses with this same pattern and locale, so the two must change together. A
		// fixed locale keeps the stored text readable after the device's locale changes.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		ContentValues values = new ContentValues();
		
		values.put(RemedioTable.ID_COL, remedio.getID());
		values.put(RemedioTable.NOME_COL, remedio.getNome());
		values.put(RemedioTable.DATA_HORA_INICIO_COL, sdf.format(remedio.getDataEHoraInicio().getTime()));
		values.put(RemedioTable.DATA_HORA_COL, sdf.format(remedio.getDataEHora().getTime()));
		values.put(RemedioTable.INTERVALO_COL, remedio.getIntervalo());
		values.put(RemedioTable.QTD_DIAS_COL, remedio.getQtdeDias());
		values.put(RemedioTable.COR_COL, remedio.getCor());
		values.put(RemedioTable.SOM_COL, remedio.getSom());
		values.put(RemedioTable.PENDENCIA_COL, remedio.getPendencia());
		// Booleans are stored as 1 or 0, and remedioFromCursor reads any value of 1 or more back
		// as true.
		values.put(RemedioTable.SUSPENDER_COL, remedio.isSuspender() ? 1 : 0);
		values.put(RemedioTable.FINALIZADO_COL, remedio.isFinalizado() ? 1 : 0);
		values.put(RemedioTable.ADIAMENTO_COL, remedio.getAdiamento());
		values.put(RemedioTable.IMAGE_PATH_COL, remedio.getIMAGE_PATH());
		
		return values;
	}
	
	private static Remedio remedioFromCursor(Cursor cursor)
	{
		
		// Columns are read by fixed index, which relies on SELECT R.* returning them in the order
		// of RemedioTable.TABLE_COLUMNS.
		Remedio remedio = new Remedio(cursor.getInt(RemedioTable.ID_COL_INDEX), 
				cursor.getString(RemedioTable.NOME_COL_INDEX),
				fromString(cursor.getString(RemedioTable.DATA_HORA_INICIO_COL_INDEX)),
				fromString(cursor.getString(RemedioTable.DATA_HORA_COL_INDEX)),
				cursor.getLong(RemedioTable.INTERVALO_COL_INDEX),
				cursor.getLong(RemedioTable.QTD_DIAS_COL_INDEX),
				cursor.getInt(RemedioTable.COR_COL_INDEX),
				cursor.getInt(RemedioTable.SOM_COL_INDEX),
				cursor.getInt(RemedioTable.PENDENCIA_COL_INDEX),
				cursor.getInt(RemedioTable.SUSPENDER_COL_INDEX) >= 1,
				cursor.getInt(RemedioTable.FINALIZADO_COL_INDEX) >= 1,
				cursor.getString(RemedioTable.IMAGE_PATH_COL_INDEX));
		
		// Adiamento is not a constructor argument, so it is set afterwards.
		remedio.setAdiamento(cursor.getInt(RemedioTable.ADIAMENTO_COL_INDEX));
		
		return remedio;
	}
	
	private static Calendar fromString(String texto)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		// getInstance gives the default time zone, and setTime then replaces the current instant
		// with the parsed one.
		Calendar dataDB = Calendar.getInstance();
		Log.v("data_hora", texto);
		// With a ParsePosition, parse returns null instead of throwing. texto must follow the
		// pattern written by contentValuesFromRemedio.
		Date data = sdf.parse(texto, new ParsePosition(0));
		
		dataDB.setTime(data);
		
		return dataDB;
	}

	public Remedio findRemedioByID(int id)
	{
		// The ID is placed into the SQL as a number. The method returns null when no row has that
		// ID.
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT R.* from " 
				  + RemedioTable.TABLE_NAME + " R where R."+RemedioTable.ID_COL+" == "+id+" ;", null);  
		Remedio remedio = null;
		if(cursor.moveToFirst())
			remedio = remedioFromCursor(cursor);
		cursor.close();
		database.close();
		return remedio;
	}
	
	public List<Remedio> listRemedio()
	{
		List<Remedio> remedios = new ArrayList<Remedio>();
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT R.* from " 
				  + RemedioTable.TABLE_NAME + " R  ;", null);  
		// With no ORDER BY, rows come in SQLite's order, and an empty table gives an empty list
		// because moveToFirst is false.
		if(cursor.moveToFirst())
		{
			do
			{
				remedios.add(remedioFromCursor(cursor));
			}while(cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return remedios;
	}
	
	public int maxIDRemedio()
	{
		// Returns the largest id, or 0 if the query gives back no row.
		int maxID = 0;
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT Max(R.id) from " 
				  + RemedioTable.TABLE_NAME + " R  ;", null);  
		if(cursor.moveToFirst())
		{
			maxID = cursor.getInt(0);	
		}
		cursor.close();
		database.close();
		
		return maxID;
	}
	
	public boolean saveRemedio(Remedio remedio)
	{
		boolean result = false;
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = contentValuesFromRemedio(remedio);
		Cursor cursor;
		// The query only checks whether the ID exists: an existing row is updated, and otherwise a
		// new row is inserted. The result is true when update changed at least one row, or when
		// insert returned a row ID above zero, since -1 means failure.
		cursor = database.rawQuery("select * from "+RemedioTable.TABLE_NAME+" WHERE " 
				 + RemedioTable.ID_COL +" = " + remedio.getID(), null);

		if(cursor.moveToFirst())
		{
			// The cursor is only needed for the existence test, so it is closed before the write.
			cursor.close();
			result = database.update(RemedioTable.TABLE_NAME, values,  
					RemedioTable.ID_COL + "=" + remedio.getID(), null) > 0;
		}
		else
		{
			cursor.close();
			result = database.insert(RemedioTable.TABLE_NAME, null, values) > 0;
		}
		database.close();
		return result;
	}
	
	public boolean deleteRemedio(Remedio remedio)
	{
		SQLiteDatabase database = this.getWritableDatabase();
		// True only when at least one row with the medicine's ID was removed.
		boolean result = database.delete(RemedioTable.TABLE_NAME, RemedioTable.ID_COL + " = " + remedio.getID(), null) > 0;
		database.close();
		return result;
	}
	
}
