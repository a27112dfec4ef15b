/*
 * Holds one test question: its expression, its answer choices and the right answer. It can also
 * return the choices in random order, built by repeated random picks that skip strings already
 * taken.
 */
package ru.garvovex.ap076.OtherClasses.AccesCheckind;

import java.util.ArrayList;
import java.util.Random;

public class AccessCheck {

    private String expression;
    private String[] variants;
    private String rightAnswer;


    public AccessCheck(String expression, String[] variants, String rightAnswer) {
        this.expression = expression;
        this.variants = variants;
        this.rightAnswer = rightAnswer;
    }

    public String getExpression() {
        return expression;
    }

    public String[] getVariants() {
        return variants;
    }


    public String getRightAnswer() {
        return rightAnswer;
    }

    public String[] getRandomVariants() {
        ArrayList<String> result = new ArrayList<>();
        // Stops once the list holds as many distinct strings as variants has entries, so each
        // choice appears once.
        while (result.size() != variants.length) {
            int rand = getRand(0, variants.length-1);
            if (!result.contains(variants[rand]))
                result.add(variants[rand]);
        }
        return result.toArray(new String[0]);
    }

    private static int getRand(int min, int max)
    {
        Random rand = new Random();
        // Inclusive range: min 0, max 3 gives nextInt(4), so 0 to 3.
        int value = rand.nextInt(max - min + 1) + min;
        return value;
    }
}
