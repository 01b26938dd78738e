package com.valnodor.dados.bd;

/**
 * A column of a DBTable: its name, SQLite type and whether it is the primary key.
 */
public class DBColumn
{
	private final String name;
	private final String type;
	private boolean primaryKey;

	public DBColumn(String name, String type)
	{
		this.name = name;
		this.type = type;
	}

	public DBColumn setPrimaryKey()
	{
		primaryKey = true;
		return this;
	}

	/**
	 * The column's part of CREATE TABLE, e.g. "id INTEGER PRIMARY KEY".
	 */
	public String getCreateString()
	{
		return name + " " + type + (primaryKey ? " PRIMARY KEY" : "");
	}
}
