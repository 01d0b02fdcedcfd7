/*
 * Mutable holder passed along a chain that pairs the original input with its treated result; each
 * setter returns this, so calls can be chained.
 */
package cn.mivolix.gdcontainer.framework.core.chain;

public class Data<T,E> {
    private T originalData;
    private E treatedData;

    public T getOriginalData() {
        return originalData;
    }

    public E getTreatedData() {
        return treatedData;
    }

    public Data<T, E> setOriginalData(T originalData) {
        this.originalData = originalData;
        return this;
    }

    public Data<T, E> setTreatedData(E treatedData) {
        this.treatedData = treatedData;
        return this;
    }
}
