package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Static multi-tap text entry over a char buffer. state is -1 when inactive, 1 for digit mode, and
 * other values for letter mode. The '-' at position marks the cursor.
 */
final class TextInput {
	private static boolean upperCase = true;
	
	/**
	 * Each key's letters end with '$', which wraps cycling back to index 0.
	 */
	private static String[] keyMap = { 
		" 0$", 
		".-1$", 
		"abc2$", 
		"def3$", 
		"ghi4$", 
		"jkl5$", 
		"mno6$", 
		"pqrs7$", 
		"tuv8$", 
		"wxyz9$"
	};
	
	private static char[] buffer;
	private static int state = -1;
	private static int position;
	private static int lastKey;
	private static int pendingKey;
	private static int cycleIndex;
	private static int lastKeyTime;
	
	public static boolean isActive() {
		return (state == -1) ? false : true;
	}
	
	/** 
	 * 필드 입력 완료 
	 */
	public static void finish() {
		if (state != -1) {
			if (pendingKey >= 0) {
				// Commits the pending letter by advancing past it, staying within the last slot.
				position = MathUtil.min(position + 1, buffer.length - 1);
				pendingKey = -1;
				cycleIndex = 0;
				lastKey = -1;
			}
			
			state = -1;
		}
	}
	
	public static void start(int unused, int maxLength, byte[] value, int valueLength) {
		state = 0;
		// One extra slot holds the cursor marker after a full field.
		buffer = new char[maxLength + 1];
		
		// 문자 복사
		if (value == null) {
			position = 0;
		} else {
			for (int j = 0; j < valueLength && j < maxLength; j++) {
				buffer[j] = (char) value[j];
			}
			// A value longer than maxLength is cut to it, and the cursor sits in the extra slot.
			position = MathUtil.min(valueLength, maxLength);
		}
		
		// 초기 데이터 (-) 추가
		if (position <= maxLength) {
			buffer[position] = '-';
		}
		
		lastKey = -1;
		pendingKey = -1;
		cycleIndex = 0;
	}
	
	public static void pollTimeout() {
		if (isActive()) {
			int idleTime = (int)GameView.elapsedTime() - lastKeyTime;
			if (pendingKey >= 0) {
				// After more than a second with no keypress, the shown letter is committed.
				if (idleTime > 1000) {
					// Commit the pending character
					insertChar(keyMap[pendingKey].charAt(cycleIndex), true);
					buffer[position] = '-';
				}
			}
		}
	}
	
	public static int getPosition() {
		return position;
	}
	
	public static int copyTo(byte[] dst, int unused) {
		// Copies the whole buffer, including the cursor marker, to index 0 onward; unused is ignored
		// and dst must be at least as long as the buffer.
		for (int i = 0; i < buffer.length; i++) {
			dst[i] = (byte) buffer[i];
		}
		return position;
	}
	
	public static int handleKey(int keyMask) {
		int textKey = 0;
		int action = 0;

		// 키 마스크를 키 코드와 방향 값으로 변환
		if ((keyMask & (1 << 17)) != 0) {
			textKey = Canvas.KEY_STAR;
		}
		if ((keyMask & (1 << 7)) != 0) {
			textKey = Canvas.KEY_NUM0;
		}
		if ((keyMask & (1 << 8)) != 0) {
			textKey = Canvas.KEY_NUM1;
		}
		if ((keyMask & (1 << 9)) != 0) {
			textKey = Canvas.KEY_NUM2;
		}
		if ((keyMask & (1 << 10)) != 0) {
			textKey = Canvas.KEY_NUM3;
		}
		if ((keyMask & (1 << 11)) != 0) {
			textKey = Canvas.KEY_NUM4;
		}
		if ((keyMask & (1 << 12)) != 0) {
			textKey = Canvas.KEY_NUM5;
		}
		if ((keyMask & (1 << 13)) != 0) {
			textKey = Canvas.KEY_NUM6;
		}
		if ((keyMask & (1 << 14)) != 0) {
			textKey = Canvas.KEY_NUM7;
		}
		if ((keyMask & (1 << 15)) != 0) {
			textKey = Canvas.KEY_NUM8;
		}
		if ((keyMask & (1 << 16)) != 0) {
			textKey = Canvas.KEY_NUM9;
		}
		if ((keyMask & (1 << 0)) != 0) {
			action = 4;
		}
		if ((keyMask & (1 << 1)) != 0) {
			action = 8;
		}
		if ((keyMask & (1 << 2)) != 0) {
			action = 1;
		}
		if ((keyMask & (1 << 3)) != 0) {
			action = 2;
		}
		if ((keyMask & (1 << 4)) != 0) {
			action = 16;
		}
		if ((keyMask & (1 << 5)) != 0) {
			action = 64;
		}
		if ((keyMask & (1 << 23)) != 0) {
			action = 1024;
		}
		if ((keyMask & (1 << 19)) != 0) {
			action = 512;
		}
		
		// 필드 입력 활성화 일 경우
		if (state != -1) {
			new StringBuffer().append("TEXT ENTRY: Key input. keycode=").append(textKey).append(", joystick=").append(keyMask)
					.toString();

			// 숫자 키를 눌렀을 경우
			if (textKey >= Canvas.KEY_NUM0 && textKey <= Canvas.KEY_NUM9) {
				lastKeyTime = (int)GameView.elapsedTime();
				// 숫자 모드일 경우
				if (state == 1) {
					
					// 숫자 입력
					insertChar((char) textKey, true);
				}
				// 문자 모드일 경우
				else {
					// 이전 키패드를 누르지 않았던 경우
					if (lastKey != textKey) {
						// 대기중인 문자가 있으면 마무리
						if (pendingKey >= 0) {
							insertChar(keyMap[pendingKey].charAt(cycleIndex), true);
						}
						
						// 새로운 문자 대기
						pendingKey = textKey - Canvas.KEY_NUM0;
						cycleIndex = 0;
					}
					// 이전 키패드를 눌렀던 경우
					else {
						cycleIndex++;
						if (keyMap[pendingKey].charAt(cycleIndex) == '$') {
							cycleIndex = 0;
						}
					}

					// Shows the candidate letter without moving the cursor, so the next press of
					// the same key replaces it.
					insertChar(keyMap[pendingKey].charAt(cycleIndex), false);
					lastKey = textKey;
				}
				// Zero tells the caller the key was consumed.
				keyMask = 0;
			}//End if
			else{
				// 키 값 16 은 32 로 반환
				if (action == 16) {
					keyMask = 32;
				}
				
				// '*' 키는 (-) 입력
				if (textKey == Canvas.KEY_STAR) {
					// A pending letter is committed first, as another key does, or the '-' would
					// overwrite it.
					if (pendingKey >= 0) {
						insertChar(keyMap[pendingKey].charAt(cycleIndex), true);
					}
					insertChar('-', true);
					keyMask = 0;
				}
				
				// 키 값 512 는 32 로 반환
				if ((action & 512) != 0) {
					keyMask = 32;
				}
				
				// 지우기 (백스페이스)
				if (((action & 1024) != 0 || keyMask == 4) && position > 0) {
					
					if (position > 0) {
						// The first backspace over a character only clears it; a backspace on the
						// cursor marker steps back.
						if (buffer[position] != '\0' && buffer[position] != '-') {
							// 기존 문자 최종자리 대신에 (-) 입력
							buffer[position] = '-';
						} else {
							// 기존 -> 백스페이스는 1칸 뒤로가기
							position--;
						}
						buffer[position] = '-';
						buffer[position + 1] = '\0';
						
						lastKey = -1;
						pendingKey = -1;
						cycleIndex = 0;
					}
					
					keyMask = 0;
				}
				
				// 데이터 초기화 
				else if (keyMask == 1 && position == 0) {
					buffer[position] = '-';
					
					lastKey = -1;
					pendingKey = -1;
					cycleIndex = 0;
					keyMask = 0;
				}
			}//End else
		}
		
		return keyMask;
	}
	
	private static void insertChar(char c, boolean moveCursor) {
		// The last slot is reserved for the cursor marker.
		if (position >= buffer.length - 1) {
			return;
		}
		
		// 대문자로 자동 변환
		if (upperCase && c >= 'a' && c <= 'z') {
			// Clears bit 0x20, which turns ASCII a to z into A to Z.
			c = (char) (c & 0xFFFFFFDF);
		}
		
		// 문자 입력
		buffer[position] = c;
		
		// 커서 이동
		if (moveCursor) {
			position = MathUtil.min(position + 1, buffer.length - 1);
			pendingKey = -1;
			cycleIndex = 0;
			lastKey = -1;
		}
	}
	
	
}//End TextInput
