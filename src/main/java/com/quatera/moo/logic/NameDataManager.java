/*
 * Keeps name-change limits in one shared instance: a cooldown length in seconds, the time from
 * which a change is allowed, and an alerted counter, with plain getters and setters and no checks.
 */
package com.quatera.moo.logic;

public class NameDataManager {

    public static final NameDataManager INSTANCE = new NameDataManager();
    private long cooldownSeconds = 0L;
    private long changeabledAt = 0L;
    private int alerted = 0;

    public long getCooldownSeconds(){
        return cooldownSeconds;
    }

    public void setCooldownSeconds(long cooldownSeconds){
        this.cooldownSeconds = cooldownSeconds;
    }

    public long getChangeabledAt(){
        return changeabledAt;
    }

    public void setChangeabledAt(long changeabledAt){
        this.changeabledAt = changeabledAt;
    }
    public int getAlerted(){
        return alerted;
    }
    public void setAlerted(int alerted){
        this.alerted = alerted;
    }
}
