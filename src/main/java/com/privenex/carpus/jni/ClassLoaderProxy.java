package com.privenex.carpus.jni;

/**
 * Gives access to the ClassLoader that loaded the application classes.
 */
public class ClassLoaderProxy {

    static String TAG = ClassLoaderProxy.class.getSimpleName();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class Loader{
        private static final ClassLoaderProxy INSTANCE = new ClassLoaderProxy();

    }

    static public ClassLoaderProxy getInstance(){
        return Loader.INSTANCE;
    }

    public ClassLoader getClassLoader() {
        return this.getClass().getClassLoader();
    }
}
