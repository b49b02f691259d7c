/*
 * Stores a growing sequence of longs in fixed-size pages of 2^exp elements, so adding elements
 * allocates new pages instead of copying existing storage. An index is split into a page number
 * (its high bits, index >>> exp) and an offset (its low bits, masked with PAGE_SIZE - 1). `_size`
 * counts the stored elements, and `capacity` counts the slots in allocated pages. Appends fill the
 * page holding position `_size` first and allocate pages only when capacity runs out. `clear` and
 * `resize` move only `_size`, so allocated pages are kept and reused by later appends.
 */
package com.garletia.weave.module.reader

/**
 * A non-positive exp is rejected, so each page holds at least two elements.
 */
class LongArray(exp: Int = 10) extends ILongArray {
  if (exp <= 0) {
    throw new IllegalArgumentException()
  }

  private val PAGE_SIZE: Int = 1 << exp
  private val pages: GrowableArray = new GrowableArray()
  /**
   * Grows by PAGE_SIZE for each page added and never shrinks, so it stays equal to the page count
   * times PAGE_SIZE.
   */
  private var capacity: Long = 0L
  private var _size: Long = 0L
  private val MAX_PAGE_INDEX_MASK: Int = PAGE_SIZE - 1

  /**
   * This is the offset of the next free slot within its page. With PAGE_SIZE 4 and _size 6 it is
   * 2; it is 0 whenever _size is a multiple of PAGE_SIZE.
   */
  private def elemCountInLastPage: Int = (_size & MAX_PAGE_INDEX_MASK).toInt

  override def ++=(longArray: Array[Long]): LongArray = {
    if (longArray == null) {
      throw new NullPointerException()
    }

    val (lastPage: Array[Long], lastPageIndex) = if (pages.size == 0) {
      val page: Array[Long] = new Array(PAGE_SIZE)
      pages += page
      capacity = PAGE_SIZE
      (page, 0)
    } else {
      // Clamping to the last allocated page keeps the index valid when _size equals capacity,
      // where _size >>> exp would point one page past the end.
      val lastPageIndex = Math.min(_size >>> exp, pages.size - 1).toInt
      (pages.getLongArrayAt(lastPageIndex), lastPageIndex)
    }

    val newSize: Long = _size + longArray.length
    if (newSize < capacity) {

      val pagesInUse = lastPageIndex + 1
      // With PAGE_SIZE 4, one page in use and newSize 3, 3 < 4, so a single copy is enough.
      val fitsInCurrentPages = newSize < (pagesInUse << exp)
      if (fitsInCurrentPages) {
        System.arraycopy(longArray, 0, lastPage, elemCountInLastPage, longArray.length)
      }
      else {
        // Fill the last page, then copy the rest into the already allocated following pages
        val freeSpaceInLastPage: Int = PAGE_SIZE - elemCountInLastPage
        System.arraycopy(longArray, 0, lastPage, elemCountInLastPage, freeSpaceInLastPage)

        val remainderToAdd: Int = longArray.length - freeSpaceInLastPage
        // This counts the full pages to fill after the last page. The final partial page then
        // receives remainderToAdd masked to below PAGE_SIZE.
        val numOfPagesToAdd = remainderToAdd >>> exp

        var alreadyAdded = freeSpaceInLastPage
        var newPageNum = 1
        while (newPageNum <= numOfPagesToAdd) {
          System.arraycopy(longArray, alreadyAdded, pages.getLongArrayAt(lastPageIndex + newPageNum), 0, PAGE_SIZE)
          alreadyAdded += PAGE_SIZE
          newPageNum += 1
        }
        System.arraycopy(longArray, alreadyAdded, pages.getLongArrayAt(lastPageIndex + newPageNum), 0, remainderToAdd & MAX_PAGE_INDEX_MASK)

      }

      _size = _size + longArray.length
    }
    else { // Not enough capacity: new pages have to be allocated

      // This is newSize divided by PAGE_SIZE, rounded up. With exp 2 and newSize 11, 2 + 1 gives 3
      // pages.
      val newTotalPageCount: Int = ((newSize >>> exp) + (if ((newSize & MAX_PAGE_INDEX_MASK) > 0) 1 else 0)).toInt
      val currentPageCount: Int = (capacity >>> exp).toInt
      val numOfPagesToAdd = newTotalPageCount - currentPageCount

      // Top up the current last page and any already allocated following pages before spilling into new pages.
      System.arraycopy(longArray, 0, lastPage, elemCountInLastPage, Math.min(capacity - _size, (PAGE_SIZE - elemCountInLastPage).toLong).toInt)
      var copiedToExisting: Long = PAGE_SIZE - elemCountInLastPage
      var existingPageIndex = lastPageIndex + 1
      while (existingPageIndex < pages.size) {
        System.arraycopy(longArray, copiedToExisting.toInt, pages.getLongArrayAt(existingPageIndex), 0, PAGE_SIZE)
        copiedToExisting += PAGE_SIZE
        existingPageIndex += 1
      }

      for (pageNum <- 0 until numOfPagesToAdd) {
        // Create new Page and add to list of pages
        val newBuffer: Array[Long] = new Array(PAGE_SIZE)

        val isLastPage = pageNum == numOfPagesToAdd - 1

        // With PAGE_SIZE 4, capacity 8, _size 6 and 5 new values, the single new page takes 11 - 0
        // - 8 = 3 values from srcPos 8 - 6 = 2.
        val lengthToCopy: Long = if (isLastPage) newSize - PAGE_SIZE * pageNum - capacity else PAGE_SIZE

        // Since new size is bigger than the capacity, this will never overflow
        val srcPos: Int = (PAGE_SIZE * pageNum + capacity - _size).toInt

        System.arraycopy(longArray, srcPos, newBuffer, 0, lengthToCopy.toInt)
        pages += newBuffer
      }

      _size = _size + longArray.length
      capacity += (numOfPagesToAdd * PAGE_SIZE)

    }
    this
  }


  final def +=(n: Long): LongArray = {
    // A free slot exists in an allocated page, including pages kept after clear or resize.
    if (_size < capacity) {
      val longs: Array[Long] = pages.getLongArrayAt((_size >>> exp).toInt)
      longs.update(elemCountInLastPage, n)
    } else {
      val newBuffer: Array[Long] = new Array(PAGE_SIZE)
      capacity += PAGE_SIZE

      pages += newBuffer
      newBuffer.update(0, n)
    }

    _size = _size + 1
    this
  }

  final def apply(index: Long): Long = {
    if (index >= size) {
      throw new IndexOutOfBoundsException("Array index out of range: " + index)
    }

    // With exp 10, index 2050 maps to page 2 and offset 2.
    val pageNum: Int = (index >>> exp).toInt
    val offset: Int = (index & MAX_PAGE_INDEX_MASK).toInt

    val page: Array[Long] = pages.getLongArrayAt(pageNum)
    page(offset)
  }

  final def clear(): Unit = {
    _size = 0
  }

  final def resize(newSize: Long): Boolean = {
    // Only sizes from 0 up to capacity are accepted. Slots beyond the old size keep whatever
    // values they last held.
    val shouldResize = newSize <= capacity && newSize >= 0L
    if (shouldResize) this._size = newSize
    shouldResize
  }

  final def getPageSize: Long = PAGE_SIZE

  final def getCapacity: Long = capacity

  /**
    * Amount of items in the Array
    *
    * @return
    */
  override def size: Long = _size

  /**
    * Updates the value of the specified index.
    *
    * @param index    position to update value.
    * @param newValue new value to be assigned.
    */
  override def update(index: Long, newValue: Long): Unit = {
    val pageNum: Int = (index >>> exp).toInt
    val offset: Int = (index & MAX_PAGE_INDEX_MASK).toInt

    val page: Array[Long] = pages.getLongArrayAt(pageNum)

    page.update(offset, newValue)
  }

  /**
    * Closes the array; it holds no resources to release
    */
  override def close(): Unit = {}

  override def isPersisted: Boolean = false
}
