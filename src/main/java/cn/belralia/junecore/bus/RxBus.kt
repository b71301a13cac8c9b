/*
 * Keeps one bus in mInstance. The serialized PublishSubject lets sendMsg run from any thread and
 * replays nothing to late subscribers.
 */
package cn.belralia.junecore.bus

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * App-wide event bus: each message goes out as an (event, message) pair to whoever subscribes to [bus].
 */
class RxBus private constructor() {

    val bus: Subject<Pair<String, Any>> = PublishSubject.create<Pair<String, Any>>().toSerialized()

    fun sendMsg(event: String, msg: Any) {
        bus.onNext(Pair(event, msg))
    }

    companion object {
        val mInstance = RxBus()
    }
}
