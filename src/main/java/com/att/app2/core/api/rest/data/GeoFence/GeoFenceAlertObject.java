/*
 * Carries the fields of a geofence alert (host, gateway, person and place ids and an entry or exit
 * state) through plain getters and setters. The nested GeoState enum turns each state into a place
 * key: ENTER maps to the CURRENT_PLACE string and EXIT to PRIOR_PLACE. getGeoStateValue reads that
 * key through the current state, so a caller must set the state first.
 */
package com.att.app2.core.api.rest.data.GeoFence;

public class GeoFenceAlertObject {
    private String host;
    private String gatewayID;
    private GeoState geoState;
    private String zosPersonDGUID;
    private String zosPlaceDGUID;
    private String pn_id;

    /**
     * Place keys that the GeoState constants below carry as their state strings.
     */
    public static final String CURRENT_PLACE = "current-place";
    public static final String PRIOR_PLACE = "prior-place";

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getGatewayID() {
        return gatewayID;
    }

    public void setGatewayID(String gatewayID) {
        this.gatewayID = gatewayID;
    }

    public GeoState getGeoState() {
        return geoState;
    }

    public void setGeoState(GeoState geoState) {
        this.geoState = geoState;
    }

    /**
     * Throws NullPointerException while geoState is unset; for example ENTER yields
     * "current-place".
     */
    public String getGeoStateValue() {
        return geoState.getState();
    }

    public String getZosPersonDGUID() {
        return zosPersonDGUID;
    }

    public void setZosPersonDGUID(String zosPersonDGUID) {
        this.zosPersonDGUID = zosPersonDGUID;
    }

    public String getZosPlaceDGUID() {
        return zosPlaceDGUID;
    }

    public void setZosPlaceDGUID(String zosPlaceDGUID) {
        this.zosPlaceDGUID = zosPlaceDGUID;
    }

    public String getPn_id() {
        return pn_id;
    }

    public void setPn_id(String pn_id) {
        this.pn_id = pn_id;
    }

    /**
     * Each constant is built with one of the outer class's place keys, so the mapping is fixed at
     * class load.
     */
    public enum GeoState {
        ENTER(CURRENT_PLACE),EXIT(PRIOR_PLACE);
        /**
         * Package-private and not final, so code in this package could reassign the string on a
         * shared constant.
         */
        String state;
        GeoState(String s) {
            this.state = s;
        }

        public String getState() {
            return state;
        }
    }
}
