/*
 * Captures a generic type at runtime, either from the type argument written on an anonymous
 * subclass or from a Type passed to the package-private constructor. The type, a raw class derived
 * from it and its hash code are all fixed at construction; equality compares only the stored
 * types, and hashing returns the cached code.
 */
package com.google.gson.u;

import com.google.gson.internal.b;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a<T>
{
    final Type b_3;
    final Class<? super T> a_4;
    final int c;

    protected a()
    {
        // Only works when called from a subclass such as new a<List<String>>() {}, whose generic
        // superclass then carries List<String> as its first type argument.
        this.b_3 = b(getClass());
        this.a_4 = ((Class<? super T>)b.e(this.b_3));
        this.c = this.b_3.hashCode();
    }

    a(Type type)
    {
        com.google.gson.internal.a.a(type);
        this.b_3 = b.b(type);
        this.a_4 = ((Class<? super T>)b.e(this.b_3));
        this.c = this.b_3.hashCode();
    }

    public static <T> a<T> a(Class<T> type)
    {
        return new a<>(type);
    }

    public static a<?> a(Type type)
    {
        return new a<>(type);
    }

    static Type b(Class<?> subclass)
    {
        Type superclass = subclass.getGenericSuperclass();
        // A raw subclass has a plain Class as its superclass, so there is no type argument to
        // read.
        if ((superclass instanceof Class))
        {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType)superclass;

        return b.b(parameterized.getActualTypeArguments()[0]);
    }

    public final Class<? super T> a()
    {
        return this.a_4;
    }

    public final Type b()
    {
        return this.b_3;
    }

    @Override
    public final boolean equals(Object o)
    {
        return ((o instanceof a)) && (b.a(this.b_3, ((a)o).b_3));
    }

    @Override
    public final int hashCode()
    {
        return this.c;
    }

    @Override
    public final String toString()
    {
        return b.h(this.b_3);
    }
}
