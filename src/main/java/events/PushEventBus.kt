package events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton
import ru.lorririx.volga.model.PushEvent

// Hands push events from the push handling to whoever observes them.
@Singleton
class PushEventBus @Inject constructor() {

    private val subject = PublishSubject.create<PushEvent>()

    val events: Observable<PushEvent> = subject

    fun sendEvent(event: PushEvent) = subject.onNext(event)
}
