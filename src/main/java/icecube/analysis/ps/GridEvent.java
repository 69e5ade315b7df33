package icecube.analysis.ps;

/**
 * class containing grid event data
 */
public class GridEvent {

    private int id;
    private float zenith, phi;

    /**
     * constructor for GridEvent
     * @param id id of the event
     * @param zenith zenith angle of the event in local coordinates
     * @param phi phi angle of the event in local coordinates
     */
    public GridEvent(int id, float zenith, float phi) {
	this.id = id;
	this.zenith = zenith;
	this.phi = phi;
    }

    /**
     * returns id of the event
     * @return id of the event
     */
    public int getId() {
	return this.id;
    }

    /**
     * returns zenith of the event
     * @return zenith
     */
    public float getZenith() {
	return this.zenith;
    }

    /**
     * returns declination of event
     * @return dec
     */
    public float getDec() {
	// Zenith minus 90, so a zenith of 120 gives 30.
	return (zenith - 90.0f);
    }

    /**
     * returns phi of event
     * @return phi
     */
    public float getPhi() {
	return this.phi;
    }

    /**
     * returns right ascension of event
     * @return ra
     */
    public float getRA() {
	// Phi divided by 15, so a phi of 180 gives 12.
	return (phi / 15.0f);
    }

}
