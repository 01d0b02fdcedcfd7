/*
 * Runs a list of nodes in order, one per doNext call: each node gets the Data and this chain, and
 * it continues the run by calling doNext again or ends it by not calling.
 */
package cn.mivolix.gdcontainer.framework.core.chain;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GeneralChain<T,E> implements Chain<T,E> {
    private List<ChainNode<T,E>> chainNodes;
    private Iterator<ChainNode<T,E>> iterator;

    public GeneralChain(){
        this(Collections.emptyList());
    }

    public GeneralChain(List<ChainNode<T,E>> chainNodes) {
        this.chainNodes = chainNodes;
    }


    @Override
    public void doNext(Data<T,E> data) {
        // The iterator is created on the first call and kept, so one instance runs only once, and
        // replacing the list after the start does not change the traversal.
        if(null == iterator) {
            iterator = chainNodes.iterator();
        }
        // Once the nodes are used up, or the list is empty as with the no-arg constructor, the
        // call returns without doing anything.
        if (iterator.hasNext()) {
            ChainNode<T,E> customer = iterator.next();
            customer.doNext(data, this);
        }
    }

    public List<ChainNode<T, E>> getCustomers() {
        return chainNodes;
    }

    public void setCustomers(List<ChainNode<T, E>> customers) {
        this.chainNodes = customers;
    }
}
