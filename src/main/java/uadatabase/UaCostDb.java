package uadatabase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.GregorianCalendar;
import java.util.Vector;

import tekutils.ConsumableCostInfo;

/**
 * Reads a model's consumable prices from the table COST_SETTINGS.
 */
public class UaCostDb extends UaDatabase
{
	/**
	 * Adds every price of the model to costSettings, newest effective date first, so that a job
	 * takes the first one that is not after it. Prices that came into force after gcLastJobDate
	 * still apply to the jobs that follow it, so none is left out.
	 */
	public boolean GetCostSetting(String strPrnModel, GregorianCalendar gcLastJobDate, Vector costSettings)
	{
		try (PreparedStatement statement = m_connection.prepareStatement("SELECT CONSUMABLE_TYPE, COST, EFFECTIVE_DATE FROM COST_SETTINGS WHERE PRINTER_MODEL = ? ORDER BY EFFECTIVE_DATE DESC"))
		{
			statement.setString(1, strPrnModel);
			ResultSet result = statement.executeQuery();
			while (result.next())
			{
				ConsumableCostInfo costInfo = new ConsumableCostInfo();
				costInfo.m_strConsumableType = result.getString(1);
				costInfo.m_fCost = result.getDouble(2);
				costInfo.m_gcEffectiveDate = new GregorianCalendar();
				costInfo.m_gcEffectiveDate.setTime(result.getTimestamp(3));
				costSettings.addElement(costInfo);
			}
			return true;
		}
		catch (Exception ex)
		{
			if (m_connection != null)
				m_strLastError = ex.toString();
			return false;
		}
	}
}
