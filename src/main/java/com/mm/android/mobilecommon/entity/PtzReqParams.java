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
}
