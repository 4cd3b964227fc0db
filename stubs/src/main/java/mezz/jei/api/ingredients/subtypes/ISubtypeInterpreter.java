// Stand-in for JEI's ISubtypeInterpreter (the host is served by no registry): what makes two stacks
// of one item different entries in JEI.
package mezz.jei.api.ingredients.subtypes;

public interface ISubtypeInterpreter<T> {
    /** Null means the ingredient has no subtype. */
    Object getSubtypeData(T ingredient, UidContext context);

    @Deprecated
    String getLegacyStringSubtypeInfo(T ingredient, UidContext context);
}
