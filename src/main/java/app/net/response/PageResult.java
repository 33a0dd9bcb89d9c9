/*
 * Paged form of ApiResult whose data holds one page of items with its index, size and total count.
 */
package app.net.response;

import java.util.List;

/**
 * 分页接口结果
 */
public class PageResult<T> extends ApiResult<PageResult.PageData<T>> {

    public static class PageData<T> {
        private List<T> items;
        private int pageIndex;
        private int pageSize;
        private int totalNumber;//总数

        public List<T> getItems() {
            return items;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotalNumber() {
            return totalNumber;
        }

        /** 是否是最后一页 */
        public boolean isLastPage() {
            // The float cast stops integer division from truncating before ceil. With totalNumber
            // 0 the page count is 0, so any pageIndex of 0 or more counts as the last page.
            double totalSize = Math.ceil((float) totalNumber / pageSize);
            //当前的pageIndex大于等于总页数，说明当前数据在最后一页
            //例如：总数据250，pageSize100，那totalPage=3，当前页pageIndex=3
            return totalSize <= pageIndex;
        }
    }
}
