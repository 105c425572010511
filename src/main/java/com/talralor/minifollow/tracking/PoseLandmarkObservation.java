/*
 * Holds one landmark reading: an integer type code, an x,y position and a likelihood, all in final
 * fields. Nothing here checks ranges, so the scale of x, y and likelihood depends on the code that
 * builds the object. copy and copy$default return new instances, and equals and hashCode cover all
 * four fields.
 */
package com.talralor.minifollow.tracking;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One pose landmark: its type, position and likelihood.
 */
@StabilityInferred(parameters = 1)
public final class PoseLandmarkObservation {
    public final int type;
    public final float x;
    public final float y;
    public final float likelihood;
    public static final int STABILITY = 0;

    public PoseLandmarkObservation(int type, float x, float y, float likelihood) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.likelihood = likelihood;
    }

    public final int getType() {
        return type;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final float getLikelihood() {
        return likelihood;
    }

    public final int component1() {
        return type;
    }

    public final float component2() {
        return x;
    }

    public final float component3() {
        return y;
    }

    public final float component4() {
        return likelihood;
    }

    /** Copy where each bit of the mask keeps the corresponding current value. */
    public static PoseLandmarkObservation copy$default(PoseLandmarkObservation observation, int type, float x, float y, float likelihood, int mask, Object unused) {
        // Uses four mask bits, one per field in constructor order. For example, mask 10 (bits 2
        // and 8) keeps the current x and likelihood, while type and y come from the arguments.
        return observation.copy((mask & 1) != 0 ? observation.type : type, (mask & 2) != 0 ? observation.x : x, (mask & 4) != 0 ? observation.y : y,
                (mask & 8) != 0 ? observation.likelihood : likelihood);
    }

    @NotNull
    public final PoseLandmarkObservation copy(int type, float x, float y, float likelihood) {
        return new PoseLandmarkObservation(type, x, y, likelihood);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PoseLandmarkObservation)) return false;
        PoseLandmarkObservation that = (PoseLandmarkObservation) obj;
        // type is an int, so plain != is enough. The floats go through Float.compare, so NaN
        // matches NaN and 0.0f differs from -0.0f.
        if (this.type != that.type) return false;
        if (Float.compare(this.x, that.x) != 0) return false;
        if (Float.compare(this.y, that.y) != 0) return false;
        return Float.compare(this.likelihood, that.likelihood) == 0;
    }

    @Override
    public int hashCode() {
        // Starts from the type hash and folds in x, y and likelihood with the multiply-by-31
        // chain, covering the same fields that equals checks.
        int result = Integer.hashCode(this.type);
        result = result * 31 + Float.hashCode(this.x);
        result = result * 31 + Float.hashCode(this.y);
        result = result * 31 + Float.hashCode(this.likelihood);
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        return "PoseLandmarkObservation(type=" + this.type + ", x=" + this.x + ", y=" + this.y + ", likelihood=" + this.likelihood + ")";
    }
}
