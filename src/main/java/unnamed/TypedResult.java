package unnamed;

/**
 * 异步任务的结果
 */
public interface TypedResult<V> {

}
