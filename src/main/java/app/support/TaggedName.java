/*
 * Immutable label whose toString wraps it in angle brackets; a null label prints as "<null>".
 */
package app.support;

public final class TaggedName {
    public final String label;

    public TaggedName(String label){
        this.label = label;
    }

    @Override
    public String toString(){
        return "<" + this.label + ">";
    }
}
