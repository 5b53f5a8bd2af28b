/*
 * Six public int switches with no logic, serializable so a whole mode can travel as one object.
 */
package com.quamevia.alding2.entity;

import java.io.Serializable;

// What a power mode keeps on (1 = on).
public class PowerModeCfg implements Serializable {
    public int falloff;
    public int bloodp;
    public int bodyTemp;
    public int odograph;
    public int syncTime;
    public int batAlarm;
}
