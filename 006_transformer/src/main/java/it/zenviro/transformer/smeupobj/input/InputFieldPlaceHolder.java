package it.zenviro.transformer.smeupobj.input;

/**
 * A field that only holds a name and a value read from the answer.
 */
public class InputFieldPlaceHolder extends InputField {
}
