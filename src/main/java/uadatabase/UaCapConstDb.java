package uadatabase;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Reads a model's capability constants from the table CAP_CONSTANTS.
 */
public class UaCapConstDb extends UaDatabase
{
	/**
	 * Fills the constants of the model named by capConst.strPrnModel; a model not stored leaves
	 * them as they are.
	 */
	public void getCapConstInfo(CapConstant capConst)
	{
		try (PreparedStatement statement = m_connection.prepareStatement("SELECT * FROM CAP_CONSTANTS WHERE strPrnModel = ?"))
		{
			statement.setString(1, capConst.strPrnModel);
			ResultSet result = statement.executeQuery();
			if (!result.next())
				return;
			for (Field field : capConst.getClass().getFields())
			{
				if (field.getType() == int.class)
					field.setInt(capConst, result.getInt(field.getName()));
				else if (field.getType() == float.class)
					field.setFloat(capConst, result.getFloat(field.getName()));
				else if (field.getType() == double.class)
					field.setDouble(capConst, result.getDouble(field.getName()));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
