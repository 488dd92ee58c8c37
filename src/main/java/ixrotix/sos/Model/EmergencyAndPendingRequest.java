/*
 * Room result type that flattens a PendingRequest and an Emergency into one query row through
 * @Embedded, so each column must map to exactly one of the two entities.
 */
package ixrotix.sos.Model;

import android.arch.persistence.room.Embedded;

public  class EmergencyAndPendingRequest {
    @Embedded
    PendingRequest pendingRequest;

    @Embedded
    Emergency emergency;





    public Emergency getEmergency() {
        return emergency;
    }

    public void setEmergency(Emergency emergency) {
        this.emergency = emergency;
    }

    public PendingRequest getPendingRequest() {
        return pendingRequest;
    }

    public void setPendingRequest(PendingRequest pendingRequest) {
        this.pendingRequest = pendingRequest;
    }
}
