/*
 * Plain holder of an expression, its right answer and its answer choices kept as one string rather
 * than an array; nothing here splits that string.
 */
package ru.garvovex.ap076.OtherClasses.AccesCheckind;

public class ChildTestData {

    private String expression;
    private String rightAnswer;
    private String variants;

    public ChildTestData(String expression, String rightAnswer, String variants) {
        this.expression = expression;
        this.rightAnswer = rightAnswer;
        this.variants = variants;

    }

    public String getExpression() {
        return expression;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public String getVariants() {
        return variants;
    }

}
