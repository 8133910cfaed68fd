package app.presenter;

/**
 * Aware of obtaining a presenter object
 */
public interface PresenterAware<T> {

    /**
     * Hands the implementing object its presenter of type T.
     */
    void setPresenter(T presenter);

}
