/*
 * Process-wide registry that hands out one MsgBus per Module. Each bus is created on first request
 * and reused afterwards, so any publisher and observer that ask for the same module share one
 * observer list. A bus delivers each published Message synchronously, in registration order, on
 * the publishing thread.
 */
package com.q1.sdk.apm.message;

import com.q1.sdk.apm.bean.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgPublisher {
    /**
     * Filled only by with(); entries are never removed, so a bus lives as long as the singleton.
     */
    private Map<Module,MsgBus> mMsgObservers = new HashMap<>();
    private MsgPublisher() {

    }

    public static final MsgPublisher get(){
        return MsgPublisher.SingleHolder.mInstance;
    }

    /**
     * Holder idiom: the instance is built when get() first touches this nested class.
     */
    private static class SingleHolder {
        static MsgPublisher mInstance = new MsgPublisher();
    }

    /**
     * The first call for a module creates and stores its bus; later calls return that same
     * instance.
     */
    public MsgBus with(Module module){
        if(!mMsgObservers.containsKey(module)){
            MsgBus bus = new MsgBus();
            mMsgObservers.put(module,bus);
            return bus;
        }else{
            return mMsgObservers.get(module);
        }
    }

    public static MsgBus getOrdinaryMsgBus() {
        return get().with(Module.ORDINARY);
    }

    public MsgBus blockMsgBus() {
        return with(Module.BLOCK);
    }

    public MsgBus anrMsgBus() {
        return with(Module.ANR);
    }

    public MsgBus crashMsgBus() {
        return with(Module.CRASH);
    }

    public MsgBus reportMsgBus(){
        return with(Module.REPORT);
    }

    public class MsgBus {
        private List<IMessageObserver> observerList = new ArrayList<>();

        private MsgBus(){

        }

        public void registerObserver(IMessageObserver observer) {
            observerList.add(observer);
        }

        public boolean unRegisterObserver(IMessageObserver observer) {
            return observerList.remove(observer);
        }

        /**
         * Observers run in list order; one that throws stops delivery to the observers after it.
         */
        public void publishMsg(Message message) {
            for (int i = 0; i < observerList.size(); i++) {
                observerList.get(i).onReceiveMsg(message);
            }
        }
    }

    public enum Module{
        CRASH,ANR,BLOCK,REPORT,ORDINARY
    }
}
