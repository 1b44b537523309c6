package com.mm.android.mobilecommon.entity;

/**
 * One PTZ command: move a way for a short step or until stopped, or stop.
 */
public class PtzReqParams {
    public enum Operation {
        Move, Stop
    }

    public enum Direction {
        Up, Down, Left, Right, LeftUp, LeftDown, RightUp, RightDown, ZoomIn, ZoomOut
    }

    public enum Duration {
        Short, Long
    }

    private Operation operation;
    private final Direction direction;
    private Duration duration = Duration.Short;
    /** a LAN device's NetSDK session, its PTZ mode and channel, when the command goes through NetSDK */
    private long loginHandle;
    private int ptzMode;
    private int channelId;

    public PtzReqParams(Operation operation, Direction direction) {
        this.operation = operation;
        this.direction = direction;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public Direction getDirection() {
        return direction;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public long getLoginHandle() {
        return loginHandle;
    }

    public void setLoginHandle(long loginHandle) {
        this.loginHandle = loginHandle;
    }

    public int getPtzMode() {
        return ptzMode;
    }

    public void setPtzMode(int ptzMode) {
        this.ptzMode = ptzMode;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
