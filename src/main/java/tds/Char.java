package tds;

/**
 * Holds a char that a call hands back.
 */
public class Char
{
	public char value;
}
