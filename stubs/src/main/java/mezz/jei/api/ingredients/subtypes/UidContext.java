// Stand-in for JEI's UidContext (the host is served by no registry).
package mezz.jei.api.ingredients.subtypes;

public enum UidContext { Ingredient }
