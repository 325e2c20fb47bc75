// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.persistence;

/**
 * Declares only getComplexType; Bukkit's also has getPrimitiveType, toPrimitive and fromPrimitive.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);

    Class<C> getComplexType();

    class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> primitiveType;

        PrimitivePersistentDataType(Class<P> primitiveType) { this.primitiveType = primitiveType; }
        @Override public Class<P> getComplexType() { return primitiveType; }
    }
}
