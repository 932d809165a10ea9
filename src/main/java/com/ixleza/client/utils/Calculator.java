package com.ixleza.client.utils;

import com.ixleza.client.interfaces.CalculatorAction;

/**
 * Keypad state machine. Every state change ends in display(), which pushes the input, history and
 * memory mark to the CalculatorAction.
 */
public class Calculator {
	String currentInput, lastUnOperationHistory;
	/**
	 * currentResult is the running total. previousInput holds the last operand once an operator is
	 * pressed and is reset to null by "=" or a clear.
	 */
	Double currentResult, lastUnaryValue, previousInput;
	Operation lastOperation;
	// Set after a result was shown; the next digit starts a fresh input
	Boolean resultShown = false;
	// Set by the memory keys: the shown value stays the operand, but the next digit replaces it
	Boolean replaceInput = false;
	String currentHistory = "";
	/**
	 * Operator waiting to be applied when the next operator arrives. It is null after initialize()
	 * or a clear, meaning no operator is pending.
	 */
	Operation pendingOperation = Operation.plus;
	protected CalculatorAction action = null;;
	Double memory = 0.0;
	double max;
	
    public Calculator(CalculatorAction action) {
    	this.action = action;
    	this.max = Math.pow(1, 36);
		initialize();
    }
 
	public void button0() {
		if(!currentInput.equals("0"))  {
			inputNumber("0"); 
		}
	}
	
	public void button1() {
		inputNumber("1"); 
	}
	
	public void button2() {
		inputNumber("2"); 
	}
	
	public void button3() {
		inputNumber("3"); 
	}
	
	public void button4() {
		inputNumber("4"); 
	}
	
	public void button5() {
		inputNumber("5"); 
	}
	
	public void button6() {
		inputNumber("6"); 
	}
	
	public void button7() {
		inputNumber("7"); 
	}
	
	public void button8() {
		inputNumber("8"); 
	}

	public void button9() {
		inputNumber("9"); 
	}

	public void buttonPoint() {
		inputPoint();
	}

	public void buttonPlus() {
		calcBinary(Operation.plus);
	} 

	public void buttonMinus() {
		calcBinary(Operation.minus);
	} 

	public void buttonMultiply() {
		calcBinary(Operation.multiply);
	} 

	public void buttonDivide() {
		calcBinary(Operation.divide);
	} 

	public void buttonPersent() {
		calcBinary(Operation.persent);
	} 

	public void buttonRevX() {
		calcRevX(Operation.rev_x);
	} 

	public void buttonPlusMinus() {
		calcPlusMinus(Operation.plus_minus);
	} 

	public void buttonSqrt() {
		calcSqrt(Operation.sqrt);
	} 

	public void buttonResult() {
		calcResult(Operation.result);
	} 

	public void buttonClear() {
		cleanAll();
	} 

	public void buttonClearEntry() {
		cleanEntry();
	} 

	public void buttonDelete() {
		deleteInput();
	} 
	
	public void buttonMemoryClear() {
		memory = 0.0;
		display();
		// The shown input stays the operand; the next digit starts fresh.
		replaceInput = true;
	} 

	public void buttonMemoryRead() {
		currentInput = memory.toString();
		display();
		replaceInput = true;
	} 

	public void buttonMemorySave() {
		if (!currentInput.isEmpty()) {
			memory = currentInputToDouble();
			display();
			replaceInput = true;
		} else {
			memory = currentResult;
			display();
		}
	} 

	public void buttonMemoryPlus() {
		if (!currentInput.isEmpty()) {
			memory = memory + currentInputToDouble();
			display();
			replaceInput = true;
		} else {
			memory = memory + currentResult;
			display();
		}
	} 

	public void buttonMemoryMinus() {
		if (!currentInput.isEmpty()) {
			memory = memory - currentInputToDouble();
			display();
			replaceInput = true;
		} else {
			memory = memory - currentResult;
			display();
		}
	} 
	
    /**
     * After a result, the first digit drops the history and pending operator but keeps
     * currentResult. A lone "0" is replaced by a digit, not extended, so "0" then "5" gives "5";
     * a point extends it to "0.".
     */
    protected void inputNumber(String num) {
    	if(resultShown) {
    		cleanAllExcludeResult();
			resultShown = false;
			currentInput = num;
		} else {
			if (replaceInput)
				currentInput = "";
			if (currentInput.equals("0") && !num.equals(".")) {
				currentInput = num;
			} else {
				currentInput += num;
			}
		}
		replaceInput = false;
		display();
    }


    /**
     * On empty input, or after a memory key, the point becomes "0.". A second point is ignored.
     */
    protected void inputPoint() {
    	if (currentInput.isEmpty() || replaceInput) {
    		inputNumber("0");
    	}
    	if(!currentInput.contains(".")) {
    		inputNumber(".");    		
    	}
    }

    protected void deleteInput() {
		if (!currentInput.isEmpty()) {
	    	if (currentResult == 0.0 && currentInput.isEmpty()) {
	    		display();
	    	} else {
				StringBuilder sb = new StringBuilder(80);
				sb.append(currentInput);
				currentInput = sb.deleteCharAt(sb.length() - 1).toString();
				display();
	    	}
		}
    }

    protected String currentHistory() {
    	return currentHistory;
    }


    protected Double currentInputToDouble() {
    	// "12.5", "12." and "-1.5E7" parse. Empty or non-matching input (".", "-") falls back to
    	// lastUnaryValue.
    	return (currentInput.length() > 0) && isNumeric(currentInput) ? Double.valueOf(currentInput) : lastUnaryValue;
    }

    public static boolean isNumeric(String str) {
    	return str.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
	}

    
    protected String currentResultToString() {
    	return currentResult.toString();
    }


    protected String lastUnaryValueToString() {
    	return lastUnaryValue.toString();
    }

    /**
     * Clean only input, result still available
     */
    protected void cleanEntry() {
		currentInput = "0";
		display();
    }

    protected void calcRevX(Operation operation) {
		if(resultShown) {
			currentInput = currentResultToString();
			resultShown = false;
		}
		lastUnaryValue = currentInputToDouble();
		if(!currentInput.isEmpty() || currentResult != 0.0 || lastUnaryValue != 0.0) {
			if(lastUnaryValue == 0.0) {
				if(currentResultToString().length() <= 0)
					return;
				lastUnaryValue = currentResult;
			}
			lastUnaryValue = 1/currentInputToDouble();
			currentInput = String.valueOf(lastUnaryValue);
			if(previousInput == null)
				resultShown = true;
			display();
		}
    }

    /**
     * After a result, the shown result becomes the input, so the root applies to it. resultShown is set
     * again only when no operand is pending, so the next digit starts fresh. Example: input 16
     * gives "4.0".
     */
    protected void calcSqrt(Operation operation) {
		if(resultShown) {
			currentInput = currentResultToString();
			resultShown = false;
		}
		lastUnaryValue = currentInputToDouble();
		if(!currentInput.isEmpty() || currentResult != 0.0 || lastUnaryValue != 0.0) {
			if(lastUnaryValue == 0.0) {
				if(currentResultToString().length() <= 0)
					return;
				lastUnaryValue = currentResult;
			}
			lastUnaryValue = Math.sqrt(lastUnaryValue);
			currentInput = String.valueOf(lastUnaryValue);
			if(previousInput == null)
				resultShown = true;
			display();
		}
    }

    /**
     * Applies the pending operator to the total and the input, then makes the new operator
     * pending. Example: "2 +" with nothing pending gives total 2; "3 *" then gives 5, with
     * multiply pending.
     */
    protected void calcBinary(Operation operation) {
		resultShown = false;
		lastUnaryValue = 0.0;
		lastOperation = operation;
		if(currentInput.isEmpty()) {
			// With no new input, the new operator replaces the pending one (percent has nothing to
			// apply to), and the trailing history symbol is swapped, so "2+" becomes "2*".
			if(operation != Operation.persent)
				pendingOperation = operation;
			if(!currentHistory.isEmpty()) {
				currentHistory = currentHistory.substring(0, currentHistory.length() - 1);
				if(operation == Operation.plus)
					currentHistory += "+";
				else if(operation == Operation.minus)
					currentHistory += "-";
				else if(operation == Operation.multiply)
					currentHistory += "*";
				else if(operation == Operation.divide)
					currentHistory += "/";
				display();
			}
		} else {
			if(operation == Operation.plus)
				currentHistory += currentInput + "+";
			else if (operation == Operation.minus)
				currentHistory += currentInput + "-";
			else if (operation == Operation.multiply)
				currentHistory += currentInput + "*";
			else if (operation == Operation.divide)
				currentHistory += currentInput + "/";
			if (operation == Operation.persent) {
    			if(previousInput != null) {
    				// Turns the input into a percentage of the previous operand, e.g. 200 then 10
    				// gives 20.0. It returns before the pending operator changes, and "=" keeps it.
    				currentInput = String.valueOf(currentInputToDouble() * previousInput / 100);
        			previousInput = currentInputToDouble();
        			lastOperation = pendingOperation;
    				display();
    				return;
    			} else {
    				currentResult = 0.0;
    			}
			} else { 
				if(pendingOperation == Operation.plus) {
					currentResult = currentResult + currentInputToDouble(); 
				} else if (pendingOperation == Operation.minus) {
					currentResult -= currentInputToDouble(); 
				} else if (pendingOperation == Operation.multiply) {
					currentResult *= currentInputToDouble(); 
				} else if (pendingOperation == Operation.divide) {
					currentResult /= currentInputToDouble();
				}
			}
			// The first operator after a clear has nothing to apply, so the total is just the
			// input.
			if (pendingOperation == null)
				currentResult = currentInputToDouble();
			pendingOperation = operation;
			previousInput = currentInputToDouble();
			currentInput = "";
    		display();
		}
    }

    /**
     * Uses the last operator pressed, e.g. 2 + 3 = gives 5; with no new input the total stays, and
     * with no operator the input becomes the total. It then clears the history, operand and
     * operators so the next digit starts a new calculation.
     */
    protected void calcResult(Operation operation) {
		if(!currentInput.isEmpty() || currentResult != 0.0) {
			if(currentInput.isEmpty()) {
				// Nothing to apply: 2 * 3 = = stays 6.0
			} else if(lastOperation == Operation.plus) {
				currentResult = currentResult + currentInputToDouble(); 
			} else if (lastOperation == Operation.minus) {
				currentResult -= currentInputToDouble(); 
			} else if (lastOperation == Operation.multiply) {
				currentResult *= currentInputToDouble(); 
			} else if (lastOperation == Operation.divide) {
				currentResult /= currentInputToDouble();
			} else if (lastOperation == null) {
				currentResult = currentInputToDouble();
			}
			lastUnaryValue = 0.0;
			previousInput = null;
			pendingOperation = null;
			lastOperation = null;
			currentHistory = "";
			currentInput = "";
			resultShown = true;
			display();
		}
    }

    /**
     * Negates the input and leaves the running total, e.g. "7" gives "-7.0". With empty input it
     * negates the shown total, which then also becomes the input.
     */
    protected void calcPlusMinus(Operation operation) {
    	if(!currentInput.isEmpty() || currentResult != 0.0) {
			if(operation == Operation.plus_minus) {
				if(currentInput.isEmpty()) {
		    		currentResult = currentResult * -1;
					currentInput = currentResult.toString();
				} else {
		    		currentInput = String.valueOf(currentInputToDouble() * -1);
				}
			}
			display();
    	}
    }

    protected void cleanAll() {
		currentResult = 0.0;
		currentHistory = "";
		currentInput = "";
		lastUnaryValue = 0.0;
		previousInput = null;
		pendingOperation = null;
		lastOperation = null;
		display();
    } 

    /**
     * Used when a digit follows a result; currentResult survives so it can still be reused.
     */
    protected void cleanAllExcludeResult() {
		currentHistory = "";
		currentInput = "";
		lastUnaryValue = 0.0;
		pendingOperation = null;
		display();
    } 
    
    protected void initialize() {
		currentResult = 0.0;
		previousInput = null;
		currentInput = "";
		lastUnaryValue = 0.0;
		pendingOperation = null; 	
    }
    
    protected void display() {
    	String memoryMark;
    	// The "M" mark is shown whenever memory is nonzero.
    	if (memory == 0F) {
    		memoryMark = "";
    	} else {
    		memoryMark = "M";
    	}
    	// Display priority: typed input first, then a nonzero unary result, then the running
    	// total.
    	if (!currentInput.isEmpty()) {
    		action.setTextFields(currentInput, currentHistory(),"", memoryMark);
    	} else if (lastUnaryValue != 0.0) {
    		action.setTextFields(lastUnaryValueToString(), currentHistory() , "", memoryMark);
    	} else {
    		action.setTextFields(currentResultToString(), currentHistory() ,"", memoryMark);
    	}
    }

    enum Operation { plus, minus, multiply, divide, persent, rev_x, plus_minus, sqrt, result}
      
}
