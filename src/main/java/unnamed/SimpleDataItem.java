package unnamed;

/**
 * 简单的不绑定任何AppItem的DataItem
 */
public class SimpleDataItem extends DataItem{

}
