package uadatabase;

/**
 * A model's capability constants as the database holds them: those of Midaro.CapConstant and the
 * pixels of a 5% plane on each paper size.
 */
public class CapConstant extends Midaro.CapConstant
{
	public float fPixelsPer5PLetterPlane = -1f;
	public float fPixelsPer5PA4Plane = -1f;
	public float fPixelsPer5PLegalPlane = -1f;
	public float fPixelsPer5PExecutivePlane = -1f;
	public float fPixelsPer5PTabloidPlane = -1f;
	public float fPixelsPer5PA3Plane = -1f;
	public float fPixelsPer5PTabloidMaxPlane = -1f;

	public int iCIKLifeSpanIn5PLetterPlanes = -1;
	public int iMCULifeSpanIn5PLetterPlanes = -1;
}
