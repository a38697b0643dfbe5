package tekutils;

import java.util.GregorianCalendar;

/**
 * The price of one consumable from its effective date on.
 */
public class ConsumableCostInfo
{
	public String m_strConsumableType;
	public double m_fCost;
	public GregorianCalendar m_gcEffectiveDate;
}
