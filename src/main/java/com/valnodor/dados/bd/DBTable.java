package com.valnodor.dados.bd;

/**
 * A table's name and columns, in the order the table holds them.
 */
public class DBTable
{
	private final String name;
	private final DBColumn[] columns;

	public DBTable(String name, DBColumn[] columns)
	{
		this.name = name;
		this.columns = columns;
	}

	public String getCreateCommandString()
	{
		StringBuilder command = new StringBuilder("CREATE TABLE " + name + " (");
		for (int i = 0; i < columns.length; i++)
		{
			command.append(i == 0 ? "" : ", ").append(columns[i].getCreateString());
		}
		return command.append(");").toString();
	}
}
