/*
 * Describes the remedios table: its name, each column's name and position, and the DBColumn list
 * passed to DBTable, from which Database gets the CREATE command. Database writes rows through the
 * name constants and reads them back through the *_INDEX constants on a SELECT R.* cursor, so the
 * indexes must follow the order of TABLE_COLUMNS.
 */
package com.valnodor.dados.bd;

public class RemedioTable extends DBTable
{

	public final static String TABLE_NAME               = "remedios";

	public final static String ID_COL 				    = "id";
	public final static String NOME_COL                 = "nome";
	public final static String DATA_HORA_INICIO_COL     = "dataEHoraInicio";
	public final static String DATA_HORA_COL            = "dataHora";
	public final static String INTERVALO_COL            = "intervalo";
	public final static String QTD_DIAS_COL             = "qtdDeDias";
	public final static String COR_COL                  = "cor";
	public final static String SOM_COL                  = "som";
	public final static String PENDENCIA_COL            = "pendencia";
	public final static String SUSPENDER_COL            = "suspender";
	public final static String FINALIZADO_COL           = "finalizado";
	public final static String ADIAMENTO_COL			= "adiamento";
	public final static String IMAGE_PATH_COL			= "image_path";
	
	/**
	 * Each index is the entry's position in TABLE_COLUMNS counting from 0, so ADIAMENTO_COL is
	 * entry 11. Inserting a column in the middle shifts every index after it.
	 */
	public final static int ID_COL_INDEX 		        = 0;
	public final static int NOME_COL_INDEX              = 1;
	public final static int DATA_HORA_INICIO_COL_INDEX  = 2;
	public final static int DATA_HORA_COL_INDEX         = 3;
	public final static int INTERVALO_COL_INDEX         = 4;
	public final static int QTD_DIAS_COL_INDEX          = 5;
	public final static int COR_COL_INDEX               = 6;
	public final static int SOM_COL_INDEX               = 7;
	public final static int PENDENCIA_COL_INDEX         = 8;
	public final static int SUSPENDER_COL_INDEX         = 9;
	public final static int FINALIZADO_COL_INDEX        = 10;
	public final static int ADIAMENTO_COL_INDEX			= 11;
	public final static int IMAGE_PATH_COL_INDEX		= 12;
	
	/**
	 * Dates are TEXT because Database stores them formatted in its fixed pattern, and suspender
	 * and finalizado are INTEGER holding 1 or 0. Only id is marked with setPrimaryKey.
	 */
	public final static DBColumn[] TABLE_COLUMNS = new DBColumn[]
	{
		new DBColumn(ID_COL, "INTEGER").setPrimaryKey(),
		new DBColumn(NOME_COL, "TEXT"),
		new DBColumn(DATA_HORA_INICIO_COL, "TEXT"),
		new DBColumn(DATA_HORA_COL, "TEXT"),
		new DBColumn(INTERVALO_COL, "INTEGER"),
		new DBColumn(QTD_DIAS_COL, "INTEGER"),
		new DBColumn(COR_COL, "INTEGER"),
		new DBColumn(SOM_COL, "INTEGER"),
		new DBColumn(PENDENCIA_COL, "INTEGER"),
		new DBColumn(SUSPENDER_COL, "INTEGER"),
		new DBColumn(FINALIZADO_COL, "INTEGER"),
		new DBColumn(ADIAMENTO_COL, "INTEGER"),
		new DBColumn(IMAGE_PATH_COL, "TEXT")
	};
	
	public RemedioTable()
	{
		// DBTable receives the name and column list, and Database.onCreate asks it for the create
		// command.
		super(TABLE_NAME, TABLE_COLUMNS);
	}
	

}
