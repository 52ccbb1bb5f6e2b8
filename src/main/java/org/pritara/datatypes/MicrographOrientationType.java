/*
 * Records how a micrograph is oriented: a method string, trend and plunge values for top and side
 * with their reference corners, strike and dip values, and a set of fabric angles with a fabric
 * reference. All numbers are boxed doubles, so each can be null independently. The getters and
 * setters copy values in and out with no range checks or conversion.
 */
package org.pritara.datatypes;

public class MicrographOrientationType {
    /**
     * Plain string; nothing here uses it to decide which of the numeric fields below must be
     * filled.
     */
    public String orientationMethod;
    /**
     * No range is enforced, so a value such as 400.0 or -10.0 is stored unchanged; the same holds
     * for every angle-named field here.
     */
    public Double topTrend;
    public Double topPlunge;
    /**
     * Kept as free text beside the numbers; the class does not parse or validate it.
     */
    public String topReferenceCorner;
    public Double sideTrend;
    public Double sidePlunge;
    public String sideReferenceCorner;
    /**
     * Stored with no link to the fabric values below; setting one group leaves the other as it
     * was.
     */
    public Double trendPlungeStrike;
    public Double trendPlungeDip;
    public Double fabricStrike;
    public Double fabricDip;
    public Double fabricTrend;
    public Double fabricPlunge;
    /**
     * Held alongside fabricStrike, fabricDip, fabricTrend and fabricPlunge; the class does not
     * derive any of these from the others.
     */
    public Double fabricRake;
    public String fabricReference;
    public String lookDirection;
    /**
     * Separate from topReferenceCorner and sideReferenceCorner; the class does not copy values
     * between them.
     */
    public String topCorner;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERs and SETTERs
    ----------------------------------------------------------------------------------------------------------------*/
    public String getOrientationMethod()   { return this.orientationMethod; }
    public void setOrientationMethod(String orientationMethod){ this.orientationMethod = orientationMethod; }

    public Double getTopTrend()   { return this.topTrend; }
    public void setTopTrend(Double topTrend){ this.topTrend = topTrend; }

    public Double getTopPlunge()   { return this.topPlunge; }
    public void setTopPlunge(Double topPlunge){ this.topPlunge = topPlunge; }

    public String getTopReferenceCorner()   { return this.topReferenceCorner; }
    public void setTopReferenceCorner(String topReferenceCorner){ this.topReferenceCorner = topReferenceCorner; }

    public Double getSideTrend()   { return this.sideTrend; }
    public void setSideTrend(Double sideTrend){ this.sideTrend = sideTrend; }

    public Double getSidePlunge()   { return this.sidePlunge; }
    public void setSidePlunge(Double sidePlunge){ this.sidePlunge = sidePlunge; }

    public String getSideReferenceCorner()   { return this.sideReferenceCorner; }
    public void setSideReferenceCorner(String sideReferenceCorner){ this.sideReferenceCorner = sideReferenceCorner; }

    public Double getTrendPlungeStrike()   { return this.trendPlungeStrike; }
    public void setTrendPlungeStrike(Double trendPlungeStrike){ this.trendPlungeStrike = trendPlungeStrike; }

    public Double getTrendPlungeDip()   { return this.trendPlungeDip; }
    public void setTrendPlungeDip(Double trendPlungeDip){ this.trendPlungeDip = trendPlungeDip; }

    public Double getFabricStrike()   { return this.fabricStrike; }
    public void setFabricStrike(Double fabricStrike){ this.fabricStrike = fabricStrike; }

    public Double getFabricDip()   { return this.fabricDip; }
    public void setFabricDip(Double fabricDip){ this.fabricDip = fabricDip; }

    public Double getFabricTrend()   { return this.fabricTrend; }
    public void setFabricTrend(Double fabricTrend){ this.fabricTrend = fabricTrend; }

    public Double getFabricPlunge()   { return this.fabricPlunge; }
    public void setFabricPlunge(Double fabricPlunge){ this.fabricPlunge = fabricPlunge; }

    public Double getFabricRake()   { return this.fabricRake; }
    public void setFabricRake(Double fabricRake){ this.fabricRake = fabricRake; }

    public String getFabricReference()   { return this.fabricReference; }
    public void setFabricReference(String fabricReference){ this.fabricReference = fabricReference; }

    public String getLookDirection()   { return this.lookDirection; }
    public void setLookDirection(String lookDirection){ this.lookDirection = lookDirection; }

    public String getTopCorner()   { return this.topCorner; }
    public void setTopCorner(String topCorner){ this.topCorner = topCorner; }
}
