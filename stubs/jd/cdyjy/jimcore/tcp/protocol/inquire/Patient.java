/* Stand-in for the host app's IM core (jimcore): the patient carried by an inquiry message. */
package jd.cdyjy.jimcore.tcp.protocol.inquire;

import java.io.Serializable;

public class Patient implements Serializable {
    private long patientId;
    private String name;
    private String age;
    private int gender;

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
