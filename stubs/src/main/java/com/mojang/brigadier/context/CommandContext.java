// Stand-in for brigadier's com.mojang.brigadier.context.CommandContext: the source and parsed arguments of a command run.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        if (!clazz.isInstance(value) && !(clazz.isPrimitive() && wrap(clazz).isInstance(value))) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + clazz);
        }
        @SuppressWarnings("unchecked")
        V result = (V) value;
        return result;
    }

    /**
     * Maps only int, double and boolean; brigadier maps every primitive, so e.g. long.class fails
     * here but not there.
     */
    private static Class<?> wrap(Class<?> primitive) {
        if (primitive == int.class) {
            return Integer.class;
        }
        if (primitive == double.class) {
            return Double.class;
        }
        if (primitive == boolean.class) {
            return Boolean.class;
        }
        return primitive;
    }
}
