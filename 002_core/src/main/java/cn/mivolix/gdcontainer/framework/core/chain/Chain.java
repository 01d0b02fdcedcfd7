/*
 * Contract for handing a Data object on to the next step.
 */
package cn.mivolix.gdcontainer.framework.core.chain;

public interface Chain<T,E> {

    void doNext(Data<T,E> data);
}
