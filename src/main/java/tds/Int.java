package tds;

/**
 * Holds an int that a call hands back.
 */
public class Int
{
	public int value;
}
