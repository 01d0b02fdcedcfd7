/*
 * Checks that a chain runs its nodes in list order and that a node which does not call doNext ends
 * the run, so later nodes are skipped.
 */
package cn.mivolix.gdcontainer.framework.core.chain;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class GeneralChainTest {

    /**
     * Builds a node that appends s to the treated data and hands the data on to the chain only
     * when next is true.
     */
    private static ChainNode<String, String> append(String s, boolean next) {
        return (data, chain) -> {
            data.setTreatedData(data.getTreatedData() + s);
            if (next) {
                chain.doNext(data);
            }
        };
    }

    @Test
    public void runsNodesInOrderUntilOneStops() {
        Data<String, String> data = new Data<String, String>().setOriginalData("in").setTreatedData("");
        new GeneralChain<>(Arrays.asList(append("a", true), append("b", true), append("c", false), append("d", true)))
                .doNext(data);
        // The c node does not pass on, so d never runs and the result is abc, not abcd.
        assertEquals("abc", data.getTreatedData());
    }
}
