package com.obnobex.restaurant.andr.param;

/**
 * Rates an order: id is the order id, score the rating (1 to 5).
 */
public class ReqParamsEvaluate extends ReqParamsCheckToken {

    private float score;
    private int id;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
