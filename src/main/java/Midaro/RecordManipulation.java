/*
 * Computes a cost for each print job in an array of job records from one printer, using
 * per-printer capacity constants and a dated list of consumable prices. The constructor loads the
 * constants from the database, keyed by a trimmed printer model, and builds code-to-name tables
 * for media type and size. CostCalculation first calls fillJobData, which normalizes names, maps
 * the codes and looks up prices by each job's end time through getCostValue. It then turns each
 * job's usage into fractions of each consumable's life, sums them into the job cost, and collects
 * unique user/host pairs into the shared userName vector that buildUserList later copies into a
 * record table.
 */
package Midaro;

import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import tds.TableFields;

import tekutils.ConsumableCostInfo;
import tekutils.JobDataXtended;

import uadatabase.UaCapConstDb;

public class RecordManipulation {
	/**
	 * Vector of ConsumableCostInfo entries searched in order by getCostValue; the first matching
	 * entry not dated after the job wins, so the vector's order decides which price applies.
	 */
	Vector consumableCostInfo;
	PrinterInfo printerInfo;
	/**
	 * Maps media type code strings to display names; codes not present pass through mapMediaType
	 * unchanged.
	 */
	Hashtable mapMdtype;
	/**
	 * Maps media size code strings to names; the mapped names are what CostCalculation compares
	 * against "Letter", "A4" and the others to pick a pixel constant.
	 */
	Hashtable mapMdSize;
	TableFields[][] userRecord;
	/**
	 * Caller-supplied vector of userHostDetails that buildUserName appends to and nothing here
	 * clears, so repeated CostCalculation calls accumulate pairs across job lists.
	 */
	Vector userName;
	/**
	 * Filled once in the constructor; its fPixelsIn5PercentPlane field is overwritten for each job
	 * in CostCalculation, so it holds the last job's value afterwards.
	 */
	uadatabase.CapConstant capacityConst;
	
	/**  This method is used for calculate the cost value for every job
  @param JobDataXtended[] jd its used for contain the job data of every Job
  @param int jobListingSize its used for contain the total jobs are available in jobfile.
*/
	public boolean CostCalculation(JobDataXtended jd[], int jobListingSize) {
		double CyanConstCost, MagentaConstCost, YellowConstCost, BlackConstCost;

		double MediaConsumate, MediaPixels,
		MKUUsage, TransferKitUsage, FuserRollUsage, ColorKitUsage, MainChargeUsage, FuserUsage;

		MediaConsumate = 0;
		MKUUsage = TransferKitUsage = FuserRollUsage = ColorKitUsage = MainChargeUsage = FuserUsage = 0;
		CyanConstCost = MagentaConstCost = YellowConstCost = BlackConstCost = 0;

		int i, j;
		i = j = 0;
		
		/** Data refreshes for the JobDataExtended object by calling the fillJobData method  **/
		
		if( !fillJobData(jd, jobListingSize) ) 
			return(false);
		
		/** For every job cost values are calculated using this for loop  **/
		for (i = 0; i < jobListingSize; i++) {
			// Negative plane counts are clamped to zero so the plane-based ratios and media counts
			// below cannot go negative.
			if (jd[i].m_iColorPlanesPrinted < 0)
				jd[i].m_iColorPlanesPrinted = 0;

			/** Cartridge Cost Calculation   **/
			if (capacityConst.iIUReported == 1) {
				CyanConstCost = jd[i].m_dCyanUsed	* capacityConst.fPercentCorrection * capacityConst.fCartridgeCorrection;
	
				MagentaConstCost = jd[i].m_dMagentaUsed * capacityConst.fPercentCorrection * capacityConst.fCartridgeCorrection;
	
				YellowConstCost = jd[i].m_dYellowUsed * capacityConst.fPercentCorrection * capacityConst.fCartridgeCorrection;
	
				BlackConstCost = jd[i].m_dBlackUsed * capacityConst.fPercentCorrection * capacityConst.fCartridgeCorrection;
	
				// MediaConsumate converts reported usage into letter-plane equivalents: each
				// colour's corrected usage times the pixels in its supply, summed, divided by
				// pixels per plane. Example: only cyan 0.001 with correction 1, supply 1e9 pixels
				// and 5e6 pixels per plane gives 1e6 / 5e6 = 0.2 planes. A non-positive divisor
				// yields 0.
				if (capacityConst.fPixelsPer5PLetterPlane <= 0)
					MediaConsumate = 0;
				else
					MediaConsumate = ((jd[i].m_dCyanUsed * capacityConst.fPercentCorrection * capacityConst.dPixelsInCyanSupply	+ jd[i].m_dMagentaUsed * capacityConst.fPercentCorrection * capacityConst.dPixelsInMagentaSupply + jd[i].m_dYellowUsed * capacityConst.fPercentCorrection * capacityConst.dPixelsInYellowSupply + jd[i].m_dBlackUsed * capacityConst.fPercentCorrection * capacityConst.dPixelsInBlackSupply) / capacityConst.fPixelsPer5PLetterPlane);
				// Recovers the pixel count; it is 0 whenever the guard above zeroed
				// MediaConsumate.
				MediaPixels = MediaConsumate * capacityConst.fPixelsPer5PLetterPlane;
			}
			else {
				// Select size const in pixels
				if (jd[i].m_strMediaSize.equalsIgnoreCase("Letter"))
					capacityConst.fPixelsIn5PercentPlane = capacityConst.fPixelsPer5PLetterPlane;
				else if (jd[i].m_strMediaSize.equalsIgnoreCase("A4"))
					capacityConst.fPixelsIn5PercentPlane = capacityConst.fPixelsPer5PA4Plane;
				else if (jd[i].m_strMediaSize.equalsIgnoreCase("Legal"))
					capacityConst.fPixelsIn5PercentPlane = capacityConst.fPixelsPer5PLegalPlane;
				else if (jd[i].m_strMediaSize.equalsIgnoreCase("Executive"))
					capacityConst.fPixelsIn5PercentPlane = capacityConst.fPixelsPer5PExecutivePlane;
				else if (jd[i].m_strMediaSize.equalsIgnoreCase("Tabloid"))
					capacityConst.fPixelsIn5PercentPlane = capacityConst.fPixelsPer5PTabloidPlane;
				else if (jd[i].m_strMediaSize.equalsIgnoreCase("A3"))
					capacityConst.fPixelsIn5PercentPlane = capacityConst.fPixelsPer5PA3Plane;
				else if (jd[i].m_strMediaSize.equalsIgnoreCase("Tabloid Maximum"))
					capacityConst.fPixelsIn5PercentPlane = capacityConst.fPixelsPer5PTabloidMaxPlane;
				else 
					capacityConst.fPixelsIn5PercentPlane = capacityConst.fPixelsPer5PLetterPlane;
	
				// The pixel constant picked above comes from the mapped size name, with
				// unrecognised names using the Letter constant. Each colour's fraction is planes
				// times that constant divided by the supply's pixel capacity, e.g. 10 × 2e6 / 4e8
				// = 0.05 of a cartridge; a zero capacity gives 0 instead of dividing.
				if (capacityConst.dPixelsInCyanSupply == 0)
					CyanConstCost = 0;
				else
					CyanConstCost = (jd[i].m_iColorPlanesPrinted * capacityConst.fPixelsIn5PercentPlane / capacityConst.dPixelsInCyanSupply);
	
				if (capacityConst.dPixelsInMagentaSupply == 0)
					MagentaConstCost = 0;
				else
					MagentaConstCost = (jd[i].m_iColorPlanesPrinted * capacityConst.fPixelsIn5PercentPlane / capacityConst.dPixelsInMagentaSupply);
	
				if (capacityConst.dPixelsInYellowSupply == 0)
					YellowConstCost = 0;
				else
					YellowConstCost = (jd[i].m_iColorPlanesPrinted	* capacityConst.fPixelsIn5PercentPlane / capacityConst.dPixelsInYellowSupply);
	
				if (capacityConst.dPixelsInBlackSupply == 0)
					BlackConstCost = 0;
				else
					BlackConstCost = (jd[i].m_iColorPlanesPrinted * capacityConst.fPixelsIn5PercentPlane / capacityConst.dPixelsInBlackSupply);
	
				// In the estimated branch the plane count itself is the media consumption, and
				// MediaPixels is that count in pixels of the chosen size.
				MediaConsumate = jd[i].m_iColorPlanesPrinted;
				MediaPixels = jd[i].m_iColorPlanesPrinted * capacityConst.fPixelsIn5PercentPlane;
			}
			int pageSides;
			// Kit wear is counted in sides when the printer reports sides, otherwise in sheets, so
			// a duplex sheet counts twice in the first case and once in the second.
			if (capacityConst.iPageSidesReported == 1)
				pageSides = jd[i].m_iSidesPrinted;
			else
				pageSides = jd[i].m_iSheetsPrinted;
	
			// Reported MKU usage is a percentage, so dividing by 100 gives the fraction; otherwise
			// it is page sides over lifespan, e.g. 500 / 100000 = 0.005, and a non-positive
			// lifespan gives 0.
			if (capacityConst.iMKUReported == 1)
				MKUUsage = jd[i].m_dMKUsed / 100;
			else 
				if((capacityConst.iMKULifeSpanInPageSides == 0) || (capacityConst.iMKULifeSpanInPageSides < 0))
					 MKUUsage = 0;
				else
					MKUUsage = (double) pageSides / capacityConst.iMKULifeSpanInPageSides;
			
			// Fraction of the transfer kit's life used by this job, with a zero lifespan giving 0
			// rather than dividing.
			if (capacityConst.iXferKitLifeSpanInPageSides == 0)
				TransferKitUsage = 0;
			else
				TransferKitUsage = (double) pageSides / capacityConst.iXferKitLifeSpanInPageSides;
			
			// Colour imaging kit and main charge unit wear use the letter-plane equivalent
			// MediaConsumate, not page sides.
			if (capacityConst.iCIKLifeSpanIn5PLetterPlanes == 0)
				ColorKitUsage = 0;
			else
				ColorKitUsage = MediaConsumate / capacityConst.iCIKLifeSpanIn5PLetterPlanes;
	
			if (capacityConst.iMCULifeSpanIn5PLetterPlanes == 0)
				MainChargeUsage = 0;
			else
				MainChargeUsage = MediaConsumate / capacityConst.iMCULifeSpanIn5PLetterPlanes;
	
			// Fuser roll wear, like the transfer kit, is page sides over lifespan.
			if (capacityConst.iFuserRollLifeSpanInPageSides == 0)
				FuserRollUsage = 0;
			else
				FuserRollUsage = (double) pageSides / capacityConst.iFuserRollLifeSpanInPageSides;
			
			/* Calculation for Fuser */
			if ((capacityConst.iFuserLifeSpanIn20PPageSides == 0)	|| (capacityConst.fPixelsPer5PLetterPlane == 0))
				FuserUsage = 0;
			else
			    FuserUsage = (MediaPixels	/ (capacityConst.iFuserLifeSpanIn20PPageSides * 4	* capacityConst.fPixelsPer5PLetterPlane));
			
			// The fuser fraction above divides pixels by lifespan × 4 × letter-plane pixels; e.g.
			// 2e7 / (1000 × 4 × 5e6) = 0.001. Multiplying by iHaveFuser cancels it when that flag
			// is 0.
			FuserUsage *= capacityConst.iHaveFuser;
			
			// A staple count of -1 is treated as none, so it cannot subtract the staple price from
			// the cost.
			if (jd[i].m_iStaplesUsed == -1)
				jd[i].m_iStaplesUsed = 0;
			// Sums price times usage fraction for the four colours, media price per sheet, and
			// each kit whose iHave flag is multiplied in; the colour kit fraction is charged
			// against both m_fColorKitCost and m_kImagingKit. Staples are added after the float
			// cast.
			jd[i].m_fJobCost = (float) (jd[i].m_fCyanCost		* CyanConstCost + jd[i].m_fMagentaCost		* MagentaConstCost + jd[i].m_fYellowCost		* YellowConstCost + jd[i].m_fBlackCost		* BlackConstCost + jd[i].m_fMediaCost		* jd[i].m_iSheetsPrinted	+ capacityConst.iHaveMKU		* jd[i].m_fMKUCost		* MKUUsage 	+ capacityConst.iHaveXferKit	* jd[i].m_fTransferKitCost	* TransferKitUsage+ capacityConst.iHaveCIK		* jd[i].m_fColorKitCost	* ColorKitUsage	+ capacityConst.iHaveCIK		* jd[i].m_kImagingKit	* ColorKitUsage	+ capacityConst.iHaveMCU		* jd[i].m_fMainChargeCost	* MainChargeUsage+ capacityConst.iHaveFuserRoll	* jd[i].m_fFuserRollCost	* FuserRollUsage+ capacityConst.iHaveFuser		* jd[i].m_fFuserCost		* FuserUsage) 	+ jd[i].m_fStaplesCost	* jd[i].m_iStaplesUsed;
			// Stores the fuser fraction after the iHaveFuser gating.
			jd[i].m_dFuserUsage = FuserUsage;
			// Colour usage is overwritten in place only after the cost is computed, because the
			// reported branch applies the correction itself. Running CostCalculation twice on the
			// same array would apply the correction again.
			jd[i].m_dCyanUsed = jd[i].m_dCyanUsed	* capacityConst.fPercentCorrection;
	
			jd[i].m_dMagentaUsed = jd[i].m_dMagentaUsed * capacityConst.fPercentCorrection;
	
			jd[i].m_dYellowUsed = jd[i].m_dYellowUsed * capacityConst.fPercentCorrection;
	
			jd[i].m_dBlackUsed = jd[i].m_dBlackUsed * capacityConst.fPercentCorrection;
		}

		/** User name and Host name details are stored in this loop **/
		for (j = 0; j < jobListingSize; j++) {
			// Runs after fillJobData replaced blank names with "<UNKNOWN>", so jobs without names
			// are grouped into one pair.
			buildUserName(jd[j].m_strUserName, jd[j].m_strHostName);
		}
		
		/** Checks for successful completion of the loop **/
		if( i == jobListingSize) 
			return(true);
		else
			return(false);
	}

	/** Availability of mediasize is checked from the hashtable **/
	public String mapMediaSize(String code) {
		String mediaStr;
		// Unknown codes give null and are returned unchanged, so a name that is already mapped
		// passes through.
		mediaStr = (String) mapMdSize.get(code);
		if (mediaStr != null )
			return(mediaStr);
		else
			return(code);
	}	
	

	/**
	 * Constructor
	 *@param Vector ConsumeCostInfo
	 * @param PrinterInfo printerInfo
	 * @param Vector userName
	 * @param TableFields[2][] userRecord
	  */
	public RecordManipulation(Vector ConsumeCostInfo, PrinterInfo printerInfo, Vector userName, TableFields[][] userRecord) {
		consumableCostInfo = ConsumeCostInfo;
		this.printerInfo = printerInfo;
		this.userName = userName;
		this.userRecord = userRecord;
		// Created before the database lookup so getCapConstInfo can fill its fields in place.
		capacityConst = new uadatabase.CapConstant();
	    UaCapConstDb uaCapConstDb = new UaCapConstDb();

		// Keeps "Phaser" plus the digits that start at index 7, e.g. "Phaser 8560DN" stops at the
		// 'D' and becomes "Phaser 8560". Other models leave strPrnModel as it is.
		if (printerInfo.PrinterModel.startsWith("Phaser") || printerInfo.PrinterModel.startsWith("phaser")) {
			int k = 7;
			while (k < printerInfo.PrinterModel.length()) {
				if (!Character.isDigit(printerInfo.PrinterModel.charAt(k)))
					break;
				k++;
			}
			capacityConst.strPrnModel = printerInfo.PrinterModel.substring(0, k);
		}
		
		// The lookup uses strPrnModel set above, and the connection is closed at once because each
		// instance opens its own UaCapConstDb.
		uaCapConstDb.getCapConstInfo(capacityConst);
		 uaCapConstDb.closeConnection();
	    
		try {
			// Keys are code strings, so lookups must use the text form of the code, e.g. "3" not
			// 3.
			mapMdtype = new Hashtable();

			mapMdtype.put("3", "Paper");
			mapMdtype.put("5", "Transparency");
			mapMdtype.put("6", "Glossy Coated Paper");
			mapMdtype.put("7", "Card Stock");
			mapMdtype.put("8", "Labels");
			mapMdtype.put("9", "Fabric Transfer");
			mapMdtype.put("10", "Paper 2nd Side");
			mapMdtype.put("11", "Envelope");
			mapMdtype.put("101", "Clear Film");
			mapMdtype.put("102", "White Film");
			mapMdtype.put("103", "Transfer Film");
			mapMdtype.put("104", "Film");
			mapMdtype.put("-20", "Mixed Media");
			mapMdtype.put("2", "Unknown");
			mapMdtype.put("105", "Photo");
			mapMdtype.put("1", "Other");
			mapMdtype.put("12", "Thick Cover Index");
			mapMdtype.put("13", "Thin Cover Index");
			mapMdtype.put("4", "Heavy Plain Paper");
			mapMdtype.put("14", "Heavy Weight Cover Paper");
			mapMdtype.put("17", "Special");
			mapMdtype.put("18", "Thin Card Stock");
			mapMdtype.put("19", "Thick Card stock");
			mapMdtype.put("15", "Letterhead");
			mapMdtype.put("16", "Colored Paper");
		}
		catch (Exception e) {
		}
		
		try {
			// Names such as "Letter", "A4" and "Executive" (code 180, not "Envelope Executive")
			// must match the literals CostCalculation compares. Codes 113 and 168 share one name.
			mapMdSize = new Hashtable();
			mapMdSize.put("3", "Letter");
			mapMdSize.put("4", "Legal");
			mapMdSize.put("5", "C6 Envelope");
			mapMdSize.put("6", "DL Envelope");
			mapMdSize.put("7", "#6 3/4 Envelope");
			mapMdSize.put("8", "#10 Envelope");
			mapMdSize.put("9", "Envelope Executive");
			mapMdSize.put("15", "Tabloid");
			mapMdSize.put("23", "A0");
			mapMdSize.put("24", "A1");
			mapMdSize.put("25", "A2");
			mapMdSize.put("26", "A3");
			mapMdSize.put("27", "A4");
			mapMdSize.put("28", "A5");
			mapMdSize.put("29", "A6");
			mapMdSize.put("34", "B4");
			mapMdSize.put("35", "B5");
			mapMdSize.put("36", "B6");
			mapMdSize.put("37", "C5");
			mapMdSize.put("38", "SRA3");
			mapMdSize.put("101", "Tabloid Extra");
			mapMdSize.put("102", "Letter Extra");
			mapMdSize.put("103", "Tabloid Maximum");
			mapMdSize.put("104", "Tabloid Plus");
			mapMdSize.put("124", "JIS B1");
			mapMdSize.put("125", "JIS B2");
			mapMdSize.put("126", "JIS B3");
			mapMdSize.put("127", "JIS B4");
			mapMdSize.put("134", "ANSI C");
			mapMdSize.put("135", "ANSI D");
			mapMdSize.put("136", "ANSI E");
			mapMdSize.put("143", "Architeture B");
			mapMdSize.put("144", "Architeture C");
			mapMdSize.put("145", "Architeture D");
			mapMdSize.put("146", "Architeture E");
			mapMdSize.put("147", "Film 8x10 inches");
			mapMdSize.put("148", "Film 10x12 inches");
			mapMdSize.put("149", "Film 11x14 inches");
			mapMdSize.put("150", "Film 14x17 inches");
			mapMdSize.put("157", "30x42 inches");
			mapMdSize.put("160", "Monarch Envelope");
			mapMdSize.put("161", "Postcard");
			mapMdSize.put("162", "COM-10");
			mapMdSize.put("163", "Statement");
			mapMdSize.put("164", "8x10 inches");
			mapMdSize.put("165", "Letter Tabs");
			mapMdSize.put("166", "A4 Tabs");
			mapMdSize.put("167", "Folio");
			mapMdSize.put("168", "Special Folio");
			mapMdSize.put("169", "312.5x440 mm");
			mapMdSize.put("170", "12 x 18 inches");
			mapMdSize.put("171", "12.5 x 18 inches");
			mapMdSize.put("172", "13 x 8 inches");
			mapMdSize.put("173", "C4 Envelope");
			mapMdSize.put("174", "C5 Envelope");
			mapMdSize.put("175", "Choukei 3 Envelope");
			mapMdSize.put("176", "Kakugata 2 Envelope");
			mapMdSize.put("177", "Choukei 4 Envelope");
			mapMdSize.put("999", "Custom");
			mapMdSize.put("-20", "Mixed Media");

			mapMdSize.put("2", "Unknown");
			mapMdSize.put("1", "Other");
			mapMdSize.put("13", "UK Foolscap");
			mapMdSize.put("14", "US Folio");
			mapMdSize.put("16", "9x12 Envelope");
			mapMdSize.put("105", "Tabloid Xl");
			mapMdSize.put("107", "JIS B5");
			mapMdSize.put("108", "JIS B6");
			mapMdSize.put("112", "Oficio");
			mapMdSize.put("113", "Special Folio");
			mapMdSize.put("115", "RA3");
			mapMdSize.put("129", "ISO C6");
			mapMdSize.put("130", "ISO B4");
			mapMdSize.put("131", "ISO B5");
			mapMdSize.put("132", "ISO B6");
			mapMdSize.put("178", "Postcard 4x6");
			mapMdSize.put("179", "Double Postcard");
			mapMdSize.put("180", "Executive");
			mapMdSize.put("51", "Index Card");
		}
		catch (Exception e) {
		}
	}

	/** Data refreshes for the JobDataExtended object 
	@param JobDataExtended[] jd
	 @param int jobListingSize */
	public boolean fillJobData(JobDataXtended jd[], int jobListingSize) {
		int i;
		for (i = 0; i < jobListingSize; i++) {
			if (jd[i].m_strUserName.trim().equals(""))
				jd[i].m_strUserName = "<UNKNOWN>";

			if (jd[i].m_strHostName.trim().equals(""))	
				jd[i].m_strHostName = "<UNKNOWN>";

			// Stamps the printer's MAC address and model onto every job.
			jd[i].m_strMacAddress = printerInfo.MacAddress;
			jd[i].m_strPrnModel = printerInfo.PrinterModel;

			// Mapping must come before the price lookup, because the media price key is built from
			// the mapped names, e.g. "Paper Letter" for type "3" and size "3".
			jd[i].m_strMediaType = mapMediaType(jd[i].m_strMediaType);
			jd[i].m_strMediaSize = mapMediaSize(jd[i].m_strMediaSize);
        
			// Every price is the one in effect at the job's end time.
			jd[i].m_fMediaCost = getCostValue(jd[i].m_strMediaType + " "+ jd[i].m_strMediaSize, jd[i].m_gcEndTime);

			jd[i].m_fCyanCost =	getCostValue("Cyan", jd[i].m_gcEndTime);

			jd[i].m_fMagentaCost = getCostValue("Magenta", jd[i].m_gcEndTime);

			jd[i].m_fYellowCost = getCostValue("Yellow", jd[i].m_gcEndTime);

			jd[i].m_fBlackCost =getCostValue("Black", jd[i].m_gcEndTime);
       
			jd[i].m_fMKUCost = getCostValue("Maintenance Kit", jd[i]	.m_gcEndTime);
        
			// The transfer kit price sums three part names; a printer that lists only one part
			// gets that price, since the others add 0.
			jd[i].m_fTransferKitCost =	getCostValue("Transfer Kit", jd[i].m_gcEndTime);
			jd[i].m_fTransferKitCost += getCostValue("Transfer Roller", jd[i].m_gcEndTime);
			jd[i].m_fTransferKitCost += getCostValue("Transfer Unit", jd[i].m_gcEndTime);

			jd[i].m_fFuserRollCost = getCostValue("Fuser Roll",	jd[i].m_gcEndTime);

			// The colour kit price is built the same way from three imaging part names.
			jd[i].m_fColorKitCost = getCostValue("Color Imaging Kit", jd[i].m_gcEndTime);
			jd[i].m_fColorKitCost += getCostValue("Imaging Unit", jd[i].m_gcEndTime);
			jd[i].m_fColorKitCost += getCostValue("CMY Imaging Units", jd[i].m_gcEndTime);

			jd[i].m_fMainChargeCost = getCostValue("Main Charge Unit", jd[i].m_gcEndTime);

			jd[i].m_fFuserCost = getCostValue("Fuser", jd[i].m_gcEndTime);
        	
			jd[i].m_fStaplesCost = getCostValue("Staples", jd[i].m_gcEndTime);
		}
		
		// True for any non-negative jobListingSize; a negative size leaves i at 0 and returns
		// false.
		if( i == jobListingSize)
			return(true);
		else
			return(false);
	}


	/** User name and Host name details are copied into the given record table
    @param TableFields[2][] userRecord **/
    
	boolean buildUserList(TableFields[][] userRecord) {
		// Row i gets user in column 0 and host in column 1; the table needs at least
		// userName.size() rows of two cells. It reads the pairs CostCalculation collected, so it
		// must run after that.
		int i;
		for (i = 0; i < userName.size(); i++) {
			userRecord[i][0] = new TableFields();
			userRecord[i][0].name = ((userHostDetails) (userName.elementAt(i))).userData.name;
			userRecord[i][0].value = ((userHostDetails) (userName.elementAt(i))).userData.value;

			userRecord[i][1] = new TableFields();
			userRecord[i][1].name = ((userHostDetails) (userName.elementAt(i))).hostData.name;
			userRecord[i][1].value = ((userHostDetails) (userName.elementAt(i))).hostData.value;
		}
		
		if( i == userName.size())
			return(true);
		else
			return(false);
		
	}

	/**  Unique user names and host names are stored in the userName vector
	@param userName String value
    @param hostName String value **/
	
	void buildUserName(String userName, String hostName) {
		// Duplicates are matched case-insensitively on both user and host, e.g. "USER1"/"HOST1"
		// and "user1"/"host1" are one entry, and the first spelling seen is kept.
		boolean nameExist = false;
		userHostDetails userNameDetails = new userHostDetails();
		userNameDetails.userData.name = "USER_NAME";
		userNameDetails.hostData.name = "HOST_NAME";
		userNameDetails.userData.value = userName;
		userNameDetails.hostData.value = hostName;

		// The empty case is a shortcut; the scan below would reach the same result.
		if (this.userName.isEmpty()) {
			this.userName.addElement(userNameDetails);
			return;
		}
		for (int i = 0; i < this.userName.size(); i++) {
			if (((userHostDetails) (this.userName.elementAt(i))).userData.value.equalsIgnoreCase(userNameDetails.userData.value) && ((userHostDetails) (this.userName.elementAt(i))).hostData.value.equalsIgnoreCase(userNameDetails.hostData.value)) {
				nameExist = true;
				break;
			}
		}
		if (!nameExist)
			this.userName.addElement(userNameDetails);
	}
	
	/**  Returns the first cost of the named consumable whose effective date is not after the given date, or 0 if none
		@param ConsumerName- String value
		@param GregorianCalendar consumEffectDate its used for Calendar value **/

	float getCostValue(String ConsumerName, java.util.GregorianCalendar consumEffectDate) {
		// The outer loop finds the first entry of the named type, and the inner loop scans from
		// there to the end for the first entry of that type dated on or before the job. Example:
		// [Cyan effective after the job, Cyan effective before it] returns the second price. If no
		// entry matches, the result is 0.
		float costValue = 0f;

		if (consumableCostInfo.size() > 0) {
			for (int i = 0; i < consumableCostInfo.size(); i++) {
				if ((((ConsumableCostInfo) (consumableCostInfo.elementAt(i))).m_strConsumableType).equalsIgnoreCase(ConsumerName)) {
					for (int j = 0; j < (consumableCostInfo.size() - i); j++) {
						ConsumableCostInfo costData = (ConsumableCostInfo) (consumableCostInfo.elementAt(i + j));
						if (costData.m_strConsumableType.equalsIgnoreCase(ConsumerName) && (!costData.m_gcEffectiveDate.after(consumEffectDate))) {
							costValue = (float) costData.m_fCost;
							return (costValue);
						}
					}
				}
			}
		}
		return (costValue);
	}

	/** Availability of mediatype is checked from the hashtable **/
	public String mapMediaType(String code) {
		// Unknown codes give null and are returned unchanged.
		String MediaType = (String) mapMdtype.get(code);
		if (MediaType != null)
			return(MediaType);
		else
			return(code);
	}

	/**  Holds a user name and host name pair for the record table **/
	
	class userHostDetails {
		/**
		 * Name/value cells that buildUserName labels "USER_NAME" and "HOST_NAME".
		 */
		TableFields userData;
		TableFields hostData;

		/**
		 * Both cells are created here so callers can assign their fields directly.
		 */
		public userHostDetails() {
			userData = new TableFields();
			hostData = new TableFields();
		}
	}

}
