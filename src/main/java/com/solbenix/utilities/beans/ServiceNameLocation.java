/*
 * Pairs an int id with a service name and a service state string, reachable as public fields or
 * through accessors.
 */
package com.solbenix.utilities.beans;

@SuppressWarnings("unused")
public class ServiceNameLocation {

    public int id;
    public String serviceName;
    public String serviceState;

    public int getId() {
        return id;
    }

    /**
     * getName and setName map to the serviceName field; no field is called name.
     */
    public String getName() {
        return serviceName;
    }

    public String getServiceState() {
        return serviceState;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceState(String serviceState) {
        this.serviceState = serviceState;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Phone{");
        sb.append("id=").append(id);
        sb.append(", serviceName='").append(serviceName).append('\'');
        sb.append(", serviceState='").append(serviceState).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
