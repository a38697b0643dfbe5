package tekutils;

/**
 * A job with its printer, the prices that apply to it, its usages and its cost.
 */
public class JobDataXtended extends JobData
{
	public String m_strMacAddress = "";
	public String m_strPrnModel = "";

	public float m_fMediaCost;
	public float m_fCyanCost;
	public float m_fMagentaCost;
	public float m_fYellowCost;
	public float m_fBlackCost;
	public float m_fMKUCost;
	public float m_fTransferKitCost;
	public float m_fFuserRollCost;
	public float m_fColorKitCost;
	public float m_kImagingKit;
	public float m_fMainChargeCost;
	public float m_fFuserCost;
	public float m_fStaplesCost;

	public double m_dFuserUsage;
	public float m_fJobCost;
}
