package icecube.analysis.timestamped;

/**
 * An implementation of a heap sort which sorts a set of TimeStamped
 * instances based on their numerical time fields.
 */
public class TimeStampedHeapSort {

    public static TimeStamped[] heapSort(TimeStamped[] hArray) {
	return heapSort(hArray,hArray.length);
    }

    /**
     * Sorts the first sortSize elements in place by ascending time and returns the same array.
     * Equal times may change relative order.
     */
    public static TimeStamped[] heapSort(TimeStamped[] hArray, int sortSize) {
	// Get the times at which the TimeStamped instances occurred to
	// avoid repetitive calls to getNumericalTime().
	long[] timeArray = new long[sortSize];
	// The times are cached, and swap keeps them aligned with the elements.
	for (int i=sortSize-1; i>=0; i--) {
	    timeArray[i] = hArray[i].getNumericalTime();
	}

	// Initialize the heap
	initHeap(hArray,timeArray,sortSize);

	// Index showing the size of the current (unsorted region)
	// region of the array.
	int currentIndex = sortSize-1;

	// Pull elements out of the heap until only one element remains.
	while (currentIndex>0) {
	    // Swap the first element in the array with the last element in
	    // the current (unsorted) region of the array.
	    swap(hArray,timeArray,0,currentIndex);

	    // Re-heapify the array so that it is a (max) heap
	    restoreHeap(hArray,timeArray,0,currentIndex);
	    
	    // Decrement the current index to update the limit of the
	    // unsorted region.
	    currentIndex--;
	}

	return hArray;
    }

    
    /**
     * Swaps the TimeStamped instances at index1 and index2.
     */
    private static void swap(TimeStamped[] hArray, long[] timeArray, int index1, int index2) {
	TimeStamped t = hArray[index1];
	hArray[index1] = hArray[index2];
	hArray[index2] = t;

	long l = timeArray[index1];
	timeArray[index1] = timeArray[index2];
	timeArray[index2] = l;
    }

    /*
     * Initializes the heap in order based on the numerical time stamps.
     */
    private static void initHeap(TimeStamped[] hArray, long[] timeArray, int sortSize) {
	// Start with the last non-leaf vertex
	for(int currentVertex = sortSize/2-1; currentVertex >=0; currentVertex--) {
	    restoreHeap(hArray,timeArray,currentVertex,sortSize);
	}
    }

    /**
     * Start with the vertex index "vertex" and repair the array to
     * restore the heap condition.
     */
    private static void restoreHeap(TimeStamped[] hArray, long[] timeArray,
				    int vertex, int limit) {
	int maxChild;
	
	// Repeat until the conditions are satisfied
	for(maxChild = 2*vertex + 1; maxChild < limit; maxChild = 2*vertex + 1) {
	    // If the right child lies within the limit and is larger,
	    // choose it instead of the left child
	    if(maxChild + 1 < limit &&
	       timeArray[maxChild + 1] > timeArray[maxChild]) {
		maxChild++;
	    }
	    
	    // If the heap condition is satisfied, finish
	    if(timeArray[vertex] >= timeArray[maxChild]) return;
	    
	    // If not, then swap the largest child and the element
	    // represented by the vertex and update vertex
	    swap(hArray,timeArray,vertex,maxChild);
	    vertex = maxChild;
	}
    }
}
