package tds;

/**
 * One column of a table row: the column name and its value.
 */
public class TableFields
{
	public String name;
	public String value;
}
