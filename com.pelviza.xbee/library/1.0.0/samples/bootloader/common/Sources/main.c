/*
 * XBee bootloader.
 */
void main(void)
{
	for (;;) {
	}
}
