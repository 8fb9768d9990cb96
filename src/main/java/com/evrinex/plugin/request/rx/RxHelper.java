package com.evrinex.plugin.request.rx;

import com.evrinex.base.ActivityLifeCycleEvent;

import org.reactivestreams.Publisher;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Turns a request's envelope stream into its data.
 */
public class RxHelper {

    /**
     * Unwraps {@link BaseResponse}: on code {@link BaseResponse#SUCCESS_CODE} it emits data and
     * completes (with null data it only completes); on any other code it fails with an
     * {@link ApiException} carrying the code and msg. The request runs on the io thread, results
     * arrive on the main thread, and the stream ends when the activity publishes DESTROY.
     *
     * @param lifecycleSubject the activity's lifecycleSubject
     */
    public static <T> FlowableTransformer<BaseResponse<T>, T> handleResult(final BehaviorSubject<ActivityLifeCycleEvent> lifecycleSubject) {
        return new FlowableTransformer<BaseResponse<T>, T>() {
            @Override
            public Publisher<T> apply(Flowable<BaseResponse<T>> upstream) {
                Flowable<ActivityLifeCycleEvent> destroyed = lifecycleSubject
                        .toFlowable(BackpressureStrategy.LATEST)
                        .filter(new Predicate<ActivityLifeCycleEvent>() {
                            @Override
                            public boolean test(ActivityLifeCycleEvent event) {
                                return event == ActivityLifeCycleEvent.DESTROY;
                            }
                        });
                return upstream
                        .flatMap(new Function<BaseResponse<T>, Publisher<T>>() {
                            @Override
                            public Publisher<T> apply(BaseResponse<T> response) {
                                if (response.isSuccess()) {
                                    T data = response.getData();
                                    return data == null ? Flowable.<T>empty() : Flowable.just(data);
                                }
                                return Flowable.error(new ApiException(response.getCode(), response.getMsg()));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .takeUntil(destroyed);
            }
        };
    }
}
