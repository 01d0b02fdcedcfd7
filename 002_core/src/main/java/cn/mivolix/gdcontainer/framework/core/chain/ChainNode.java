/*
 * One chain step, given the Data and the chain so it can continue.
 */
package cn.mivolix.gdcontainer.framework.core.chain;

public interface ChainNode<T,E> {

    void doNext(Data<T,E> data, Chain<T,E> chain);
}
