/*
 * Counts ticks up to a target, then reports completion on every later tick.
 */
package com.seldevex.idverification.domain.usecase.livecheck;

public class StepCounter {
    private final int target;
    private CounterState state = CounterState.waiting;
    private int count = 0;

    public StepCounter(int target) {
        this.target = target;
    }

    public boolean tick() {
        boolean finished = false;

        switch(state) {
            case waiting:
                count++;

                // The tick that reaches the target still returns false; with target 2, ticks
                // return false, false, true, true.
                if(count >= target) {
                    state = CounterState.complete;
                }

                break;
            case complete:
                finished = true;
                break;
        }

        return finished;
    }

    public enum CounterState {
        waiting,
        complete
    }
}
