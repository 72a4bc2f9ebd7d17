/*
 * Supplies float helpers for blending, easing, frame-rate-independent smoothing, angle wrapping
 * and turning a 64-bit key into a repeatable value in [0, 1]. Every method is static and keeps no
 * state, so each result depends only on the arguments.
 */
package dev.peltevan.animation.math;

public final class AnimationMath {
    public static final float PI = 3.1415927f;
    public static final float TAU = 6.2831855f;
    public static final float DEG_TO_RAD = 0.017453292f;

    private AnimationMath() {}

    public static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    public static float saturate(float value) {
        return clamp(value, 0F, 1F);
    }

    public static float lerp(float start, float end, float amount) {
        return start + (end - start) * amount;
    }

    public static float smoothStep(float value) {
        float x = saturate(value);
        return x * x * (3F - 2F * x);
    }

    /**
     * Exponential smoothing with amount = 1 - e^(-rate*dt), so splitting a step gives the same
     * result. With rate 10 and dt 0.1, a move from 0 toward 1 reaches about 0.632, and two steps
     * of 0.05 reach the same value. A zero or negative dt returns current unchanged.
     */
    public static float damp(float current, float target, float rate, float deltaSeconds) {
        if (deltaSeconds <= 0F) return current;
        float amount = 1F - (float) Math.exp(-rate * deltaSeconds);
        return lerp(current, target, amount);
    }

    public static float moveTowards(float current, float target, float maximumDelta) {
        float delta = target - current;
        if (Math.abs(delta) <= maximumDelta) return target;
        return current + Math.copySign(maximumDelta, delta);
    }

    /**
     * Java's % keeps the dividend's sign, so the two checks shift the result into [-PI, PI); for
     * example, 4.0 becomes about -2.283.
     */
    public static float wrapRadians(float angle) {
        float wrapped = angle % TAU;
        if (wrapped >= PI) {
            wrapped -= TAU;
        }
        if (wrapped < -PI) {
            wrapped += TAU;
        }
        return wrapped;
    }

    public static float signedPow(float value, float exponent) {
        return Math.copySign((float) Math.pow(Math.abs(value), exponent), value);
    }

    public static float radians(float degrees) {
        return degrees * DEG_TO_RAD;
    }

    public static long mix64(long value) {
        long mixed = value;
        mixed = (mixed ^ (mixed >>> 30)) * 0xbf58476d1ce4e5b9L;
        mixed = (mixed ^ (mixed >>> 27)) * 0x94d049bb133111ebL;
        return mixed ^ (mixed >>> 31);
    }

    /**
     * Takes the top 24 bits of the mixed value and divides by 2^24 - 1, so the result spans 0 to 1
     * inclusive and the same key always gives the same number.
     */
    public static float hashUnit(long value) {
        long mixed = mix64(value);
        return ((mixed >>> 40) & 0xFFFFFFL) / 16777215F;
    }
}
